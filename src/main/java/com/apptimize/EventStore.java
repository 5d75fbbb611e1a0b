package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A write on a store's file: events are appended to its content, committed to the file, and the
 * file is released on close.
 */
class EventStore {
    private final DataSource source;
    private final JSONObject content;

    EventStore(DataSource source, JSONObject content) {
        this.source = source;
        this.content = content == null ? new JSONObject() : content;
    }

    public void write(List<PendingEvent> events) {
        JSONArray array = this.content.optJSONArray("events");
        if (array == null) {
            array = new JSONArray();
            this.content.put("events", array);
        }
        for (PendingEvent event : events) {
            array.put(event.toJson());
        }
    }

    /**
     * Drops the first events, those that the server has received.
     */
    public void drop(int count) {
        JSONArray array = this.content.optJSONArray("events");
        for (int i = 0; array != null && i < count && array.length() > 0; i++) {
            array.remove(0);
        }
    }

    public void commit() {
        this.source.write(this.content);
    }

    public void close() {
        this.source.release();
    }
}
