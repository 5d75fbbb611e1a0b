package com.apptimize;

import android.app.Activity;

class ActivityTracker3 implements ActivityListener {
    final ActivityTracker2 tracker;

    private ActivityTracker3(ActivityTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.tracker.unmarkPending(activity);
        this.tracker.resumeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.tracker.markPending(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean empty;
        synchronized (this.tracker) {
            if (!this.tracker.startedActivities.contains(activity)) {
                return;
            }

            this.tracker.startedActivities.remove(activity);
            empty = this.tracker.startedActivities.isEmpty();
        }

        if (empty) {
            this.tracker.onBackground(!this.tracker.isInvokedFromStack());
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
    public void onActivityRestarted(Activity activity) {
        this.tracker.resumeActivity(activity);
    }

    ActivityTracker3(ActivityTracker2 tracker, AccessMarker marker) {
        this(tracker);
    }
}
