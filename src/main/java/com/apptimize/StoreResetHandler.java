/*
 * Ignores the message's contents and replaces the store's snapshot with an empty map and an empty
 * list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Empties the experiment store when a reset is requested.
 */
class StoreResetHandler implements StoreSynchronizer.Handler {
    private final ExperimentStore store;

    StoreResetHandler(ExperimentStore store) {
        this.store = store;
    }

    @Override
    public void handle(JSONObject message) {
        this.store.updateSnapshot(new HashMap<Long, EventItem>(), new ArrayList<EventItem>());
    }
}
