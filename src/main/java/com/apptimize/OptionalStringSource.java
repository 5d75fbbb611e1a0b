package com.apptimize;

/**
 * A stored string value; a null one stands for no value.
 */
class OptionalStringSource extends EventSource {
    private final String value;

    OptionalStringSource(long timestamp, String value) {
        super(timestamp);
        this.value = value;
    }

    String getValue() {
        return this.value;
    }
}
