package com.apptimize;

/**
 * A stored string value that may be null.
 */
class StringSource extends EventSource {
    private final String value;

    StringSource(long timestamp, String value) {
        super(timestamp);
        this.value = value;
    }

    String getValue() {
        return this.value;
    }
}
