package com.apptimize;

/**
 * Applies the changes again when the configuration store's state changes.
 */
class ConfigChangeListener implements StateListener {
    final TaskRunner runner;

    ConfigChangeListener(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onStateChanged(LocalState previous, LocalState next, ChangeReason reason) {
        runner.postUpdate(true);
    }

    @Override
    public void onProcessed(StoreSnapshot result) {
        runner.postUpdate(false);
    }
}
