package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event or value that the app tracked, with its attributes and the time it was tracked, kept
 * in the pending queue until it is written to the event store.
 */
class TrackedEvent implements PendingEvent {
    private final String name;
    private final double value;
    private final boolean isValue;
    private final Map<String, Object> attributes;
    private final long time = System.currentTimeMillis();

    TrackedEvent(String name, double value, boolean isValue, Map<String, Object> attributes) {
        this.name = name;
        this.value = value;
        this.isValue = isValue;
        this.attributes = attributes;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", this.name);
            json.put("value", this.value);
            json.put("kind", this.isValue ? "value" : "event");
            json.put("time", this.time);
            if (this.attributes != null) {
                json.put("attributes", Json.toJson(this.attributes));
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
