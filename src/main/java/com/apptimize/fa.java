package com.apptimize;

/**
 * Tells the store's listeners that a processing finished whose results are not here.
 */
class fa extends Callback {
    final ConfigStore store;

    fa(ConfigStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        for (StateListener listener : this.store.listeners) {
            listener.onProcessed(null);
        }
    }
}
