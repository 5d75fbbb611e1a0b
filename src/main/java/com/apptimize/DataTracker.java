package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Keeps one state in step across the app's processes: each change is sent under the state's key
 * with the checksum it led to, and a change received from another process is applied here by
 * the method bound to its name.
 */
class DataTracker {
    private final String key;
    private final ImageCallback target;
    private final Map<String, Method> methods;
    private final ApptimizeController controller;
    private final SyncState state = new SyncState();

    DataTracker(String key, ImageCallback target, Map<String, Method> methods, ApptimizeController controller) {
        this.key = key;
        this.target = target;
        this.methods = methods;
        this.controller = controller;
    }

    /**
     * Sends a change made here to the other processes.
     */
    void send(String name, long checksum, Object[] args) {
        this.state.markPending();
        this.controller.reportValueAsync(this.key, name, checksum, args);
    }

    /**
     * Applies a change made in another process to this process's state and returns the checksum
     * it led to here.
     */
    long applyChange(String name, Object[] parameters) {
        Method method = this.methods.get(name);
        if (method == null) {
            throw new IllegalArgumentException(name);
        }
        try {
            method.invoke(this.target, parameters);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
        return this.target.computeChecksum();
    }

    SyncState getState() {
        return this.state;
    }

    /**
     * Counts the changes sent and not yet confirmed by the other processes.
     */
    static class SyncState {
        private int pending;

        synchronized void markPending() {
            this.pending++;
        }

        synchronized void markSynced() {
            this.pending = 0;
        }
    }
}
