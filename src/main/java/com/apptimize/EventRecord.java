package com.apptimize;

/**
 * A stored value with the key it was stored under and the metrics tracked with it.
 */
class EventRecord {
    final EventSource source;
    final String key;
    final EventItem.Metrics data;

    EventRecord(EventSource source, String key, EventItem.Metrics data) {
        this.source = source;
        this.key = key;
        this.data = data;
    }
}
