/*
 * Buffers PendingEvent objects in memory and writes them out in batches through an EventStore
 * opened from the store provider. create builds the queue and schedules a FlushRunnable on the
 * executor, first after two seconds and then two seconds after each run ends, until stop cancels
 * it. Each operation except stop first calls checkThread on the manager's controller. add, size,
 * flush and stop are synchronized; drainTo and clear are not.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PendingEventQueue {

    private final StoreProvider store;
    private LifecycleController manager;
    private final List<PendingEvent> pending = new LinkedList<PendingEvent>();
    private ScheduledFuture<?> flushTask;

    private PendingEventQueue(final StoreProvider store, LifecycleController manager) {
        this.store = store;
        this.manager = manager;
    }

    public static PendingEventQueue create(final StoreProvider store, LifecycleController manager, ScheduledExecutorService executor) {
        final PendingEventQueue queue = new PendingEventQueue(store, manager);

        queue.flushTask = executor.scheduleWithFixedDelay(new FlushRunnable(manager, queue),
                2000L,
                2000L,
                TimeUnit.MILLISECONDS
        );

        return queue;
    }

    public synchronized void stop() {
        // cancel(false) lets a flush that is already running finish.
        flushTask.cancel(false);
    }

    public synchronized void add(PendingEvent event) {
        manager.getController().checkThread();
        pending.add(event);
    }

    public synchronized int size() {
        manager.getController().checkThread();
        return pending.size();
    }

    /**
     * Writes every pending event in one store session, then commits and closes the store even when
     * the write fails. The buffer is cleared only after a successful write, so an exception leaves
     * the events queued for the next attempt.
     */
    public synchronized void flush() {
        manager.getController().checkThread();
        if (!pending.isEmpty()) {
            // Disk writes are allowed for the duration of the store work, and the previous policy
            // is restored in the finally block.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                EventStore eventStore = store.getDataSource().openStore();
                try {
                    eventStore.write(pending);
                    eventStore.commit();
                } finally {
                    eventStore.close();
                }
            } finally {
                           StrictMode.setThreadPolicy(oldPolicy);
                       }

            pending.clear();
        }
    }

    /**
     * Writes into a store the caller owns, without committing, closing it or clearing the buffer,
     * so the same events are also written by the next flush.
     */
    public void drainTo(EventStore eStore) {
        manager.getController().checkThread();
        if (!pending.isEmpty()) {
            eStore.write(pending);
        }
    }

    public void clear() {
        manager.getController().checkThread();
        pending.clear();
    }
}
