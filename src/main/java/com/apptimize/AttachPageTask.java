package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks the views of a page of the current activity, with its targets, and applies the changes to them.
 */
class AttachPageTask extends BaseTask {
    final TaskRunner runner;
    final PageKey page;
    final View root;

    AttachPageTask(TaskRunner runner, PageKey page, View root) {
        this.runner = runner;
        this.page = page;
        this.root = root;
    }

    @Override
    public void run() {
        runner.executor.dispatch(new ActivityTask() {
            @Override
            void runOn(Activity activity) {
                if (activity == null || !runner.isActivityAllowed(activity)) {
                    return;
                }
                TrackedView view = runner.getPageView(activity, page, root);
                runner.getPageTargets(activity, page);
                runner.attachListeners(view, root);
            }
        });
    }
}
