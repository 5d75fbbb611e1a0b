package com.apptimize;

/**
 * Tells the store's listeners that a processing finished, with its result.
 */
class fo extends Callback {
    final ConfigStore store;
    final StoreSnapshot result;

    fo(ConfigStore store, StoreSnapshot result) {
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
