package com.apptimize;

import android.app.Activity;

/**
 * Runs when an activity starts: tracks its views, with its targets, and applies the changes to them.
 */
class ActivityStartTask extends BaseTask {
    final TaskRunner runner;

    ActivityStartTask(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.executor.dispatch(new ActivityTask() {
            @Override
            void runOn(Activity activity) {
                if (activity == null || !runner.isActivityAllowed(activity)) {
                    return;
                }
                TrackedView view = runner.getActivityView(activity);
                runner.getActivityTargets(activity);
                runner.attachListeners(view, activity.getWindow().getDecorView());
            }
        });
    }
}
