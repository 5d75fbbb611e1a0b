/*
 * Pairs a timestamp, held by the EventSource base, with a boxed integer that may be null.
 */
package com.apptimize;

/**
 * A stored integer value.
 */
class IntegerSource extends EventSource {
    private final Integer value;

    IntegerSource(long timestamp, Integer value) {
        super(timestamp);
        this.value = value;
    }

    Integer getValue() {
        return this.value;
    }
}
