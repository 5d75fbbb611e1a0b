package com.apptimize;

/**
 * The logger that the core's parts share; failures of posted work go through it.
 */
public class SdkLogger {
    public void error(String tag, Throwable error) {
        Logger.error(tag, error.toString(), error);
    }

    void log(String tag, String message, String details) {
        Logger.error(tag, message + '\n' + details);
    }
}
