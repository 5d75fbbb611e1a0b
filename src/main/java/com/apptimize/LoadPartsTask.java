package com.apptimize;

/**
 * Has each part fetch what the update needs, one after the other, then runs the callback.
 */
class LoadPartsTask extends BaseTask {
    final ExperimentList<Experiment> experiments;
    final Callback callback;
    final Update update;

    LoadPartsTask(ExperimentList<Experiment> experiments, Callback callback, Update update) {
        this.experiments = experiments;
        this.callback = callback;
        this.update = update;
    }

    @Override
    public void run() {
        if (this.experiments.isEmpty()) {
            this.callback.run();
            return;
        }
        this.experiments.head().loadFor(this.update, (BaseTask) ConfigStore.createLoadTask(this.update, this.experiments.tail(), this.callback));
    }
}
