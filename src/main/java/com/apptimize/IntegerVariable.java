/*
 * Supplies the integer variable varName: get() seeds a counter with defaultValue, runs an
 * IntegerLookup through TaskRunner that may overwrite it, and boxes whatever the counter holds
 * afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntegerVariable extends CachedSupplier<Integer> {
    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    IntegerVariable(int defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer get() {
        AtomicInteger value = new AtomicInteger(this.defaultValue);
        TaskRunner.run(new IntegerLookup(this, value));
        return Integer.valueOf(value.get());
    }
}
