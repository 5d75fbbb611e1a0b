package com.apptimize;

/**
 * Once the stored metadata's parts are taken from what was stored: tells the store's listeners that
 * the processing is over, then runs the callback.
 */
class PreloadedStateCallback extends Callback {
    final ConfigStore store;
    final Callback callback;

    PreloadedStateCallback(ConfigStore store, Callback callback) {
        this.store = store;
        this.callback = callback;
    }

    @Override
    public void run() {
        new ProcessedElsewhereNotifier(this.store).run();
        this.callback.run();
    }
}
