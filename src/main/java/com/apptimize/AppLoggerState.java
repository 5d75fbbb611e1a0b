package com.apptimize;

/**
 * Hook told of each task the UI dispatcher runs; none is installed unless one is set here.
 */
abstract class AppLoggerState {
    static volatile AppLoggerState tracker;

    abstract void onTaskStart(ActivityTask task);

    abstract void onRunnableStart(BaseTask runnable);

    abstract void onEnd();
}
