/*
 * Every helper ends in log(level, tag, message, throwable). That method checks the level against
 * the shared threshold and appends the stack trace of any throwable. It then offers the text to
 * the config cache, and only when there is no cache, or the cache declines the line, does it print
 * through the android.util.Log call that matches the level's rank. Many helpers are aliases that
 * share one level and differ only in name. The threshold is a static field read on each call, so a
 * change made from one thread applies to later calls from every thread.
 */
package com.apptimize;

import android.util.Log;

/**
 * The library's log output: a message goes out when its level reaches the level set from the
 * options; while the config cache is ready it prints it with its mode prefix, else it goes
 * straight to android.util.Log.
 */
class Logger {
    /**
     * Shared by all callers and volatile, so a level set from the options is seen by other
     * threads; null silences every message, since isEnabled then returns false.
     */
    static volatile ApptimizeOptions.LogLevel level = ApptimizeOptions.LogLevel.INFO;

    static boolean isEnabled(ApptimizeOptions.LogLevel messageLevel) {
        // Read once into a local so that a concurrent change can't give two different thresholds
        // within one check.
        ApptimizeOptions.LogLevel threshold = level;
        if (threshold == null || messageLevel == null) {
            return false;
        }
        // Levels are compared by their ranks in LogLevelMap, not by ordinal. A threshold whose
        // rank is 0 turns all output off; otherwise a message passes when its rank is at least the
        // threshold's, so a threshold of rank 3 drops a message of rank 2 and keeps one of rank 4.
        int minimum = LogLevelMap.logLevelMap[threshold.ordinal()];
        return minimum != 0 && LogLevelMap.logLevelMap[messageLevel.ordinal()] >= minimum;
    }

    static void log(ApptimizeOptions.LogLevel messageLevel, String tag, String message, Throwable e) {
        if (!isEnabled(messageLevel)) {
            return;
        }
        // The throwable's stack trace follows the message on a new line, so the cache and Log both
        // receive one text.
        String text = e == null ? message : message + '\n' + Log.getStackTraceString(e);
        // Read once into a local, so the null check and the call below use the same cache.
        ConfigCache cache = Apptimize.configCache;
        // A true result means the cache wrote the line itself; false falls through to printing it
        // directly.
        if (cache != null && cache.log(messageLevel, tag, text)) {
            return;
        }
        // A rank outside 1 to 5 that passed isEnabled matches no case and prints nothing.
        switch (LogLevelMap.logLevelMap[messageLevel.ordinal()]) {
            case 1:
                printVerbose(tag, text);
                break;
            case 2:
                printDebug(tag, text);
                break;
            case 3:
                printInfo(tag, text);
                break;
            case 4:
                printWarning(tag, text);
                break;
            case 5:
                printError(tag, text);
                break;
            default:
                break;
        }
    }

    /**
     * The print methods skip both the level check and the cache and write straight to Log.
     */
    static void printVerbose(String tag, String message) {
        Log.v(tag, message);
    }

    static void printDebug(String tag, String message) {
        Log.d(tag, message);
    }

    static void printInfo(String tag, String message) {
        Log.i(tag, message);
    }

    static void printWarning(String tag, String message) {
        Log.w(tag, message);
    }

    static void printError(String tag, String message) {
        Log.e(tag, message);
    }

    static void verbose(String tag, String message) {
        log(ApptimizeOptions.LogLevel.VERBOSE, tag, message, null);
    }

    static void verbose(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.VERBOSE, tag, message, e);
    }

    /**
     * trace is an alias for verbose and logs at VERBOSE.
     */
    static void trace(String tag, String message) {
        log(ApptimizeOptions.LogLevel.VERBOSE, tag, message, null);
    }

    static void trace(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.VERBOSE, tag, message, e);
    }

    static void debug(String tag, String message) {
        log(ApptimizeOptions.LogLevel.DEBUG, tag, message, null);
    }

    static void debug(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.DEBUG, tag, message, e);
    }

    static void logDebug(String tag, String message) {
        log(ApptimizeOptions.LogLevel.DEBUG, tag, message, null);
    }

    static void info(String tag, String message) {
        log(ApptimizeOptions.LogLevel.INFO, tag, message, null);
    }

    static void info(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.INFO, tag, message, e);
    }

    static void logInfo(String tag, String message) {
        log(ApptimizeOptions.LogLevel.INFO, tag, message, null);
    }

    static void notice(String tag, String message) {
        log(ApptimizeOptions.LogLevel.INFO, tag, message, null);
    }

    static void warn(String tag, String message) {
        log(ApptimizeOptions.LogLevel.WARNING, tag, message, null);
    }

    static void warn(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.WARNING, tag, message, e);
    }

    static void warnWithCause(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.WARNING, tag, message, e);
    }

    static void warning(String tag, String message) {
        log(ApptimizeOptions.LogLevel.WARNING, tag, message, null);
    }

    static void logWarning(String tag, String message) {
        log(ApptimizeOptions.LogLevel.WARNING, tag, message, null);
    }

    static void error(String tag, String message) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, null);
    }

    static void error(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void errorWithCause(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void logError(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void logException(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void severe(String tag, String message) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, null);
    }

    static void severe(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void critical(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    static void fatal(String tag, String message) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, null);
    }

    static void fatal(String tag, String message, Throwable e) {
        log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }

    // Untagged lines (request timings, user id changes) go out under the facade's tag.
    static void log(String message) {
        log(ApptimizeOptions.LogLevel.DEBUG, Apptimize.TAG, message, null);
    }

    /**
     * The caller picks the level, and the line goes out under the facade's tag.
     */
    static void log(ApptimizeOptions.LogLevel level, String message, Throwable e) {
        log(level, Apptimize.TAG, message, e);
    }
}
