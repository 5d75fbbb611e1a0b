/*
 * Pairs a string key with the EventSource that supplies its value in a stored snapshot; both are
 * fixed when the entry is built.
 */
package com.apptimize;

/**
 * One keyed value of a stored snapshot.
 */
class SnapshotEntry {
    private final String key;
    private final EventSource source;

    SnapshotEntry(String key, EventSource source) {
        this.key = key;
        this.source = source;
    }

    String getKey() {
        return this.key;
    }

    EventSource getSource() {
        return this.source;
    }
}
