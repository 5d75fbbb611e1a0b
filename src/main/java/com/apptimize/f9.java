package com.apptimize;

/**
 * Has each part take what the update needs from what it stored, one after the other, then runs the callback.
 */
class f9 extends BaseTask {
    final ExperimentList<Experiment> experiments;
    final Callback callback;
    final Update update;

    f9(ExperimentList<Experiment> experiments, Callback callback, Update update) {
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
        this.experiments.head().preload(this.update, (BaseTask) ConfigStore.access$300(this.update, this.experiments.tail(), this.callback));
    }
}
