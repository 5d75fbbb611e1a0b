/*
 * Parses the message as a StoreSnapshot and hands it to the store's applySnapshot; a JSONException
 * from parsing propagates before the store is touched.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a persisted snapshot to the experiment store.
 */
class StoreUpdateHandler implements StoreSynchronizer.Handler {
    private final ExperimentStore store;
    private final LifecycleController lifecycle;

    StoreUpdateHandler(ExperimentStore store, LifecycleController lifecycle) {
        this.store = store;
        this.lifecycle = lifecycle;
    }

    @Override
    public void handle(JSONObject message) throws JSONException {
        this.store.applySnapshot(StoreSnapshot.fromJson(message, this.lifecycle));
    }
}
