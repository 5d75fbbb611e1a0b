package com.apptimize;

/**
 * Holds the logger of the running core.
 */
final class LogRegistry {
    private static volatile SdkLogger logger;

    static void setLogger(SdkLogger sdkLogger) {
        logger = sdkLogger;
    }
}
