/*
 * Parses the message as a StoreSnapshot and merges its items into copies of the store's current
 * map and list. An incoming item is added only when its id is not already held, so existing items
 * always win.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds to the experiment store the items of a persisted snapshot that it doesn't hold yet.
 */
class StoreMergeHandler implements StoreSynchronizer.Handler {
    private final ExperimentStore store;
    private final LifecycleController lifecycle;

    StoreMergeHandler(ExperimentStore store, LifecycleController lifecycle) {
        this.store = store;
        this.lifecycle = lifecycle;
    }

    @Override
    public void handle(JSONObject message) throws JSONException {
        StoreSnapshot incoming = StoreSnapshot.fromJson(message, this.lifecycle);
        StoreSnapshot current = this.store.getSnapshot();
        Map<Long, EventItem> byId = new HashMap<Long, EventItem>(current.itemsById());
        List<EventItem> items = new ArrayList<EventItem>(current.items());
        boolean added = false;
        // Only the incoming byId map is read. New items are appended to the list in that map's
        // iteration order, not in the order of the incoming item list.
        for (Map.Entry<Long, EventItem> entry : incoming.itemsById().entrySet()) {
            if (!byId.containsKey(entry.getKey())) {
                byId.put(entry.getKey(), entry.getValue());
                items.add(entry.getValue());
                added = true;
            }
        }
        // If nothing was new, the store is left untouched.
        if (added) {
            this.store.updateSnapshot(byId, items);
        }
    }
}
