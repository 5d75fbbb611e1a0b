/*
 * Serial runner: add enqueues a callback and submits a drain task only when none is running. drain
 * then polls and runs callbacks until the queue is empty, and the draining flag, guarded by this
 * object's lock, keeps one drain active at a time.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs the callbacks added to it one after another, in the order added, on its executor.
 */
class CallbackQueue {
    private final Executor executor;
    private final Queue<Callback> callbacks = new LinkedList<Callback>();
    private boolean draining = false;

    CallbackQueue(Executor executor) {
        this.executor = executor;
    }

    void add(Callback callback) {
        synchronized (this) {
            callbacks.add(callback);
            if (draining) {
                return;
            }
            draining = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        });
    }

    private void drain() {
        while (true) {
            Callback next;
            synchronized (this) {
                next = callbacks.poll();
                // The flag is cleared under the same lock as the poll. A concurrent add therefore
                // either has its callback polled here or sees draining false and starts a new
                // drain.
                if (next == null) {
                    draining = false;
                    return;
                }
            }
            // The callback runs outside the lock, so it can call add without blocking, and the
            // same loop runs what it adds.
            next.run();
        }
    }
}
