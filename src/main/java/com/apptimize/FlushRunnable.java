package com.apptimize;

/**
 * Writes a pending-event queue to its store on the store thread, as the queue's other flushes do;
 * scheduled at a fixed delay.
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
        this.manager.thread().execute(new Runnable() {
            @Override
            public void run() {
                queue.flush();
            }
        });
    }
}
