package com.apptimize;

/**
 * Runs callbacks so that a failing one is logged under the caller's tag
 * instead of ending the thread that runs it.
 */
final class TaskQueue {
    private TaskQueue() {
    }

    static void runSafely(String tag, Callback callback) {
        try {
            callback.run();
        } catch (RuntimeException e) {
            Logger.error(tag, e.toString(), e);
        }
    }
}
