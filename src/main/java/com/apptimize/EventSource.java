package com.apptimize;

/**
 * A stored value of an event or a variable, with the time it was recorded; its subclasses say its type.
 */
abstract class EventSource {
    private final long timestamp;

    EventSource(long timestamp) {
        this.timestamp = timestamp;
    }

    long getTimestamp() {
        return this.timestamp;
    }
}
