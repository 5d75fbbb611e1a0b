package com.apptimize;

/**
 * A stored string value; a null one stands for no value.
 */
class StringSource2 extends EventSource {
    private final String value;

    StringSource2(long timestamp, String value) {
        super(timestamp);
        this.value = value;
    }

    String getValue() {
        return this.value;
    }
}
