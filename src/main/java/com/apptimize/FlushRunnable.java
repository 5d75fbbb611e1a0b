package com.apptimize;

/**
 * Writes a pending-event queue to its store under the SDK's process lock; scheduled at a fixed delay.
 */
class FlushRunnable implements Runnable {
    private final LifecycleController manager;
    private final PendingEventQueue queue;

    FlushRunnable(LifecycleController manager, PendingEventQueue queue) {
        this.manager = manager;
        this.queue = queue;
    }

    @Override
    public void run() {
        this.manager.getDevice().runLocked(new BaseTask() {
            @Override
            public void run() {
                queue.flush();
            }
        });
    }
}
