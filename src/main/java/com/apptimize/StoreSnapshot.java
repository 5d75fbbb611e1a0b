/*
 * Holds an immutable copy of the store's items, both by id and as an ordered list, with a version
 * number. The empty constructor gives version 0 and no items. toJson and fromJson convert between
 * this and the JSON object written to the store's file under byId, items and version.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An immutable version of the experiment store's items: by id, in order, and the version number.
 */
class StoreSnapshot {
    private final Map<Long, EventItem> itemsById;
    private final List<EventItem> items;
    private final long version;

    StoreSnapshot() {
        this(new HashMap<Long, EventItem>(), new ArrayList<EventItem>(), 0L);
    }

    StoreSnapshot(Map<Long, EventItem> itemsById, List<EventItem> items, long version) {
        // Both collections are copied before being wrapped, so later changes to the caller's map
        // or list do not reach the snapshot.
        this.itemsById = Collections.unmodifiableMap(new HashMap<Long, EventItem>(itemsById));
        this.items = Collections.unmodifiableList(new ArrayList<EventItem>(items));
        this.version = version;
    }

    long version() {
        return this.version;
    }

    List<EventItem> items() {
        return this.items;
    }

    Map<Long, EventItem> itemsById() {
        return this.itemsById;
    }

    JSONObject toJson() throws JSONException {
        JSONObject byId = new JSONObject();
        for (Map.Entry<Long, EventItem> entry : this.itemsById.entrySet()) {
            // JSON keys must be strings, so ids are written in decimal and parsed back with
            // Long.valueOf.
            byId.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        JSONArray list = new JSONArray();
        for (EventItem item : this.items) {
            // Each collection is written in full, so an item held in both appears twice in the
            // JSON.
            list.put(item.toJson());
        }
        JSONObject json = new JSONObject();
        json.put("version", this.version);
        json.put("byId", byId);
        json.put("items", list);
        return json;
    }

    static StoreSnapshot fromJson(JSONObject json, LifecycleController lifecycle) throws JSONException {
        Map<Long, EventItem> byId = new HashMap<Long, EventItem>();
        JSONObject byIdJson = json.getJSONObject("byId");
        Iterator<String> keys = byIdJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key that is not a decimal number throws NumberFormatException, not JSONException.
            byId.put(Long.valueOf(key), EventItem.fromJson(byIdJson.getJSONObject(key), lifecycle));
        }
        List<EventItem> list = new ArrayList<EventItem>();
        JSONArray listJson = json.getJSONArray("items");
        for (int i = 0; i < listJson.length(); i++) {
            list.add(EventItem.fromJson(listJson.getJSONObject(i), lifecycle));
        }
        // Missing byId, items or version throws JSONException, so no partial snapshot is built.
        return new StoreSnapshot(byId, list, json.getLong("version"));
    }
}
