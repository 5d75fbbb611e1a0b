/*
 * Reacts to only one activity lifecycle callback: each resume posts a deferred update to the task
 * runner, and all other callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * With the full SDK enabled, applies the changes again whenever an activity comes to the front.
 */
class ExtendedActivityListener implements ActivityListener {
    final TaskRunner runner;

    ExtendedActivityListener(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume fires on first display and on every return to the front, so the runner is asked
        // once per return.
        runner.postDeferredUpdate();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
