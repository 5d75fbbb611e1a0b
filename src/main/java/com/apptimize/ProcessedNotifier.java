package com.apptimize;

/**
 * Tells the store's listeners that a processing finished, with its result.
 */
class ProcessedNotifier extends Callback {
    final ConfigStore store;
    final StoreSnapshot result;

    ProcessedNotifier(ConfigStore store, StoreSnapshot result) {
        this.store = store;
        this.result = result;
    }

    @Override
    public void run() {
        for (StateListener listener : this.store.listeners) {
            listener.onProcessed(this.result);
        }
    }
}
