package com.apptimize;

/**
 * Has each part take what the update needs from what it stored, one after the other, then runs the callback.
 */
class PreloadPartsTask extends BaseTask {
    final ExperimentList<Experiment> experiments;
    final Callback callback;
    final Update update;

    PreloadPartsTask(ExperimentList<Experiment> experiments, Callback callback, Update update) {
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
        this.experiments.head().preload(this.update, (BaseTask) ConfigStore.createPreloadTask(this.update, this.experiments.tail(), this.callback));
    }
}
