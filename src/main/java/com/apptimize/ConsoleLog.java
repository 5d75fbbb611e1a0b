package com.apptimize;

/** The hook told of tasks run in place on the UI thread. */
class ConsoleLog {
    interface Listener {
        void onTaskStart(ActivityTask task);

        void onTaskEnd();
    }

    static volatile Listener listener;
}
