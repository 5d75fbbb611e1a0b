package com.apptimize;

/**
 * A change that applies one visual change set.
 */
class ListValue extends Config {
    private final DataItem item;

    ListValue(DataItem item, Priority priority, Category category) {
        super(priority, category);
        this.item = item;
    }

    DataItem getItem() {
        return this.item;
    }
}
