package com.apptimize;

import org.json.JSONObject;

/**
 * An event kept in memory until the pending queue writes it to its store.
 */
interface PendingEvent {
    JSONObject toJson();
}
