package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dispatcher of a controller not yet bound to its process: this process alone takes part,
 * so its values are in step as soon as they are reported and the sync turn is always its own.
 */
class DefaultDispatcher implements Dispatcher {
    private final ApptimizeController controller;
    private final List<DispatcherListener> listeners = new CopyOnWriteArrayList<DispatcherListener>();
    private int count;

    DefaultDispatcher(ApptimizeController controller) {
        this.controller = controller;
    }

    @Override
    public void initialize() {
        // nothing to connect to
    }

    @Override
    public void reportValue(String key, String name, long value, Object[] parameters) {
        DataTracker handler = controller.getHandler(key);
        if (handler != null) {
            handler.getState().markSynced();
        }
    }

    @Override
    public void reportValueAsync(final String key, final String name, final long value, final Object[] parameters) {
        Dispatch.executor.execute(new Runnable() {
            @Override
            public void run() {
                reportValue(key, name, value, parameters);
            }
        });
    }

    @Override
    public void addListener(DispatcherListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        boolean first;
        synchronized (this) {
            first = ++count == 1;
        }
        if (first) {
            for (DispatcherListener listener : listeners) {
                listener.onSyncResult(true);
            }
        }
    }

    @Override
    public synchronized void stop() {
        if (count > 0) {
            count--;
        }
    }

    @Override
    public synchronized int getCount() {
        return count;
    }

    @Override
    public void shutdown() {
        listeners.clear();
    }
}
