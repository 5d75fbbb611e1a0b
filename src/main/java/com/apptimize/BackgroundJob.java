package com.apptimize;

/**
 * Moves an ExperimentUpdater to the background once its delay has passed.
 */
class BackgroundJob extends BaseTask {
    final ExperimentUpdater updater;

    BackgroundJob(ExperimentUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.dispatchBackground();
    }
}
