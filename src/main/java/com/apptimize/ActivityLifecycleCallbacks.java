/*
 * Forwards activity lifecycle events to a shared TaskRunner. A start is passed on as a start, a
 * pause releases that activity's views, and a stop is reported as stopped. Creation, resume,
 * save-state and destroy events are accepted and ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleCallbacks implements ActivityListener {
    final TaskRunner screenTracker;

    ActivityLifecycleCallbacks(TaskRunner screenTracker) {
        this.screenTracker = screenTracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        screenTracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.screenTracker.releaseActivityViews(activity);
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

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.screenTracker.notifyActivityStopped(activity);
    }
}
