package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Keeps the activity the UI dispatcher works on, and the tasks that wait for it.
 */
class ActivityTracker {
    final UiDispatcher dispatcher;
    private WeakReference<Activity> current = new WeakReference<Activity>(null);
    private final Queue<ActivityTask> tasks = new LinkedList<ActivityTask>();

    ActivityTracker(UiDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    synchronized void attach(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    synchronized void detach(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }

    synchronized Activity getActivity() {
        return current.get();
    }

    synchronized void add(ActivityTask task) {
        tasks.add(task);
    }

    /**
     * Returns the next waiting task if the given activity is still the current one, else null.
     */
    synchronized ActivityTask poll(Activity activity) {
        if (activity == null || current.get() != activity) {
            return null;
        }
        return tasks.poll();
    }
}
