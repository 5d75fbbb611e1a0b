package com.apptimize;

/**
 * Ends the pause of an ExperimentLoader once its delay has passed.
 */
class PauseTimeout extends BaseTask {
    final ExperimentLoader loader;

    PauseTimeout(ExperimentLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.finishPause();
    }
}
