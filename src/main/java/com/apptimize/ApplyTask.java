package com.apptimize;

/**
 * Hands the runner's assigned changes to each tracked view tree.
 */
class ApplyTask extends BaseTask {
    final ApplyChangesTask owner;

    ApplyTask(ApplyChangesTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TaskRunner runner = this.owner.taskRunner;
        for (TrackedView view : runner.getAllViews()) {
            view.assign(runner.assigner);
        }
        runner.flush();
    }
}
