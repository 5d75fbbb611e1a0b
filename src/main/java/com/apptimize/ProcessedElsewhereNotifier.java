package com.apptimize;

/**
 * Tells the store's listeners that a processing finished whose results are not here.
 */
class ProcessedElsewhereNotifier extends Callback {
    final ConfigStore store;

    ProcessedElsewhereNotifier(ConfigStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        for (StateListener listener : this.store.listeners) {
            listener.onProcessed(null);
        }
    }
}
