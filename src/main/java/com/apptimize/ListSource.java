/*
 * Pairs a timestamp, held by the EventSource base, with a list of source groups, stored as passed
 * in.
 */
package com.apptimize;

import java.util.List;

/**
 * Stored visual-change sets, in groups.
 */
class ListSource extends EventSource {
    private final List<SourceGroup> groups;

    ListSource(long timestamp, List<SourceGroup> groups) {
        super(timestamp);
        this.groups = groups;
    }

    List<SourceGroup> getGroups() {
        return this.groups;
    }
}
