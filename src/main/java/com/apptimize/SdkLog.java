package com.apptimize;

/** Another name for the library's log output: each call goes to Logger. */
class SdkLog {
    static void warn(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.WARNING, tag, message, e);
    }

    static void error(String tag, String message, Throwable e) {
        Logger.log(ApptimizeOptions.LogLevel.ERROR, tag, message, e);
    }
}
