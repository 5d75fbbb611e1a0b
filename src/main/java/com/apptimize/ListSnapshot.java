package com.apptimize;

import java.util.List;

/**
 * A stored snapshot of keyed values.
 */
class ListSnapshot {
    private final List<SnapshotEntry> entries;

    ListSnapshot(List<SnapshotEntry> entries) {
        this.entries = entries;
    }

    List<SnapshotEntry> getEntries() {
        return this.entries;
    }
}
