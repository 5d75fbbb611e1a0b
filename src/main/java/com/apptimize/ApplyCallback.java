package com.apptimize;

import java.util.List;

/**
 * Runs once the images of previewed changes are loaded: applies the changes, unless others
 * were applied in the meantime, and refreshes the tracked views.
 */
class ApplyCallback extends BaseTask {
    final TaskRunner runner;
    final Integer appliedVersion;
    final List<DataItem> items;

    ApplyCallback(TaskRunner runner, Integer appliedVersion, List<DataItem> items) {
        this.runner = runner;
        this.appliedVersion = appliedVersion;
        this.items = items;
    }

    @Override
    public void run() {
        if (!appliedVersion.equals(runner.assigner.getAppliedVersion())) {
            return;
        }
        runner.assigner.apply(items);
        runner.postDeferredUpdate();
    }
}
