/*
 * An event source, timestamped through its superclass, that carries a boxed Double; the value is
 * stored as given, null included.
 */
package com.apptimize;

/**
 * A stored double value.
 */
class DoubleSource extends EventSource {
    private final Double value;

    DoubleSource(long timestamp, Double value) {
        super(timestamp);
        this.value = value;
    }

    Double getValue() {
        return this.value;
    }
}
