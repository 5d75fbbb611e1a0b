package com.apptimize;

import java.util.List;

/**
 * Runs once the images of previewed changes are loaded: applies the changes, unless others
 * were applied in the meantime, and refreshes the tracked views.
 */
class ApplyCallback extends BaseTask {
    final TaskRunner runner;
    final Integer seed;
    final List<DataItem> items;

    ApplyCallback(TaskRunner runner, Integer seed, List<DataItem> items) {
        this.runner = runner;
        this.seed = seed;
        this.items = items;
    }

    @Override
    public void run() {
        if (!seed.equals(runner.assigner.getSeed())) {
            return;
        }
        runner.assigner.apply(items);
        runner.postDeferredUpdate();
    }
}
