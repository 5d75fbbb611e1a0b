/*
 * Wraps a list of DataItem in a nested Content holder; the list is stored as given, not copied.
 */
package com.apptimize;

import java.util.List;

/**
 * A group of stored visual-change sets.
 */
class SourceGroup {
    final Content content;

    SourceGroup(List<DataItem> items) {
        this.content = new Content(items);
    }

    static class Content {
        final List<DataItem> items;

        Content(List<DataItem> items) {
            this.items = items;
        }
    }
}
