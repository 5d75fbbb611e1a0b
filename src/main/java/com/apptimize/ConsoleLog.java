package com.apptimize;

/** Untagged log lines (request timings, user id changes) and the hook told of tasks run in place on the UI thread. */
class ConsoleLog {
    interface Listener {
        void onTaskStart(ActivityTask task);

        void onTaskEnd();
    }

    static volatile Listener listener;

    static void log(String message) {
        Logger.log(ApptimizeOptions.LogLevel.DEBUG, Apptimize.TAG, message, null);
    }
}
