/*
 * Maps LogLevel constants to small integers by ordinal: VERBOSE gives 1 and so on up to ERROR,
 * which gives 5; any level not listed keeps 0.
 */
package com.apptimize;

class LogLevelMap {
    /**
     * Sizing from values().length keeps every ordinal in range.
     */
    static final int[] logLevelMap = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each entry has its own try, so a constant missing from LogLevel at run time skips only
        // that entry.
        try {
            logLevelMap[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelMap[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelMap[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelMap[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            logLevelMap[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
