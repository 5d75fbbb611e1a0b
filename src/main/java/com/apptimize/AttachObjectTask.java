package com.apptimize;

import android.view.View;

/**
 * Tracks the views of an object, with its targets, unless its activity is not allowed, and applies the changes to them.
 */
class AttachObjectTask extends BaseTask {
    final TaskRunner runner;
    final Object object;
    final View root;
    final Integer id;

    AttachObjectTask(TaskRunner runner, Object object, View root, Integer id) {
        this.runner = runner;
        this.object = object;
        this.root = root;
        this.id = id;
    }

    @Override
    public void run() {
        if (Boolean.FALSE.equals(runner.enabledMap.get(object))) {
            return;
        }
        TrackedView view = runner.getObjectView(object, root, id);
        runner.getObjectTargets(object, id);
        runner.attachListeners(view, root);
    }
}
