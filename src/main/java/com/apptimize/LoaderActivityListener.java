/*
 * Forwards activity lifecycle events to the experiment loader. Start and resume clear the
 * activity's pending mark and record it as started, while restart only records it as started. A
 * pause marks it pending, and the stop of the last started activity pauses the loader.
 */
package com.apptimize;

import android.app.Activity;

class LoaderActivityListener implements ActivityListener {
    final ExperimentLoader tracker;

    LoaderActivityListener(ExperimentLoader tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.tracker.removePending(activity);
        this.tracker.trackStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.tracker.addPending(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean empty;
        // The check, the removal and the emptiness test run together under the loader's lock. A
        // stop for an activity that was never recorded as started is ignored.
        synchronized (this.tracker) {
            if (!this.tracker.startedActivities.contains(activity)) {
                return;
            }

            this.tracker.startedActivities.remove(activity);
            empty = this.tracker.startedActivities.isEmpty();
        }

        if (empty) {
            // pause is called outside the lock; its argument is true when no matching stack frame
            // is found.
            this.tracker.pause(!this.tracker.hasMatchingStackFrame());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.onActivityStarted(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityRestarted(Activity activity) {
        this.tracker.trackStarted(activity);
    }
}
