package com.apptimize;

/** Another name for the library's log output: each call goes to Logger. */
class Logging {
    static void verbose(String tag, String message) {
        Logger.log(ApptimizeOptions.LogLevel.VERBOSE, tag, message, null);
    }

    static void verbose(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.VERBOSE, tag, message, e);
    }

    static void debug(String tag, String message) {
        Logger.log(ApptimizeOptions.LogLevel.DEBUG, tag, message, null);
    }

    static void debug(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.DEBUG, tag, message, e);
    }

    static void info(String tag, String message) {
        Logger.log(ApptimizeOptions.LogLevel.INFO, tag, message, null);
    }

    static void info(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.INFO, tag, message, e);
    }

    static void notice(String tag, String message) {
        Logger.log(ApptimizeOptions.LogLevel.INFO, tag, message, null);
    }

    static void warn(String tag, String message) {
        Logger.log(ApptimizeOptions.LogLevel.WARNING, tag, message, null);
    }

    static void warn(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.WARNING, tag, message, e);
    }

    static void warnWithCause(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.WARNING, tag, message, e);
    }

    static void error(String tag, String message) {
        Logger.log(ApptimizeOptions.LogLevel.ERROR, tag, message, null);
    }

    static void error(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void errorWithCause(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void logException(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void fatal(String tag, String message) {
        Logger.log(ApptimizeOptions.LogLevel.ERROR, tag, message, null);
    }

    static void fatal(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void log(ApptimizeOptions.LogLevel level, String message, Throwable e) {
        Logger.log(level, Apptimize.TAG, message, e);
    }
}
