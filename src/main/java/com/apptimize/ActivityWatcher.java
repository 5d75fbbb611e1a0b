/*
 * Forwards only the start and stop of each activity to an ExperimentUpdater. The updater tracks
 * the activity on start and untracks it on stop, and every other lifecycle callback here is empty.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Tells an ExperimentUpdater which activities are visible.
 */
class ActivityWatcher implements ActivityListener {
    /**
     * The watcher holds no state of its own beyond this updater.
     */
    final ExperimentUpdater updater;

    ActivityWatcher(ExperimentUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        updater.trackActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        updater.untrackActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
