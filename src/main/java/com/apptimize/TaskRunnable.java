package com.apptimize;

/**
 * Runs a task posted to the main thread; what it throws is logged rather than thrown on the thread.
 */
final class TaskRunnable implements Runnable {
    private final BaseTask task;

    TaskRunnable(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(AndroidUtils.logTag, e.toString(), e);
        }
    }
}
