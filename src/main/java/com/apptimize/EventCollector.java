/*
 * Registers an ActivityLifecycleDispatcher on the application at construction and keeps a list of
 * activity listeners. State updates are handed to a delegate UpdateHandler.
 */
package com.apptimize;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCollector implements ActivityMonitor {
    private static final String TAG = EventCollector.class.getSimpleName();
    private UpdateHandler delegate;
    /**
     * CopyOnWriteArrayList lets listeners be added while other threads iterate, without
     * ConcurrentModificationException.
     */
    final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();

    public EventCollector(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher(this));
    }

    @Override
    public void addListener(ActivityListener activityListener) {
        this.listeners.add(activityListener);
    }

    @Override
    public void handleUpdate(StateUpdate update) {
        // While delegate is null, updates are dropped silently.
        if (this.delegate != null) {
            this.delegate.handleUpdate(update);
        }
    }
}
