package com.apptimize;

/**
 * A change that names an event to report when its view's screen starts or stops.
 */
class ActionEntry implements ChangeEntry {
    private final String type;
    private final String name;

    ActionEntry(String type, String name) {
        this.type = type;
        this.name = name;
    }

    String getType() {
        return this.type;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String describe() {
        return this.type + '=' + this.name;
    }
}
