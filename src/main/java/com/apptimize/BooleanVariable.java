/*
 * Supplies a boolean for the given name and options: get() runs a BooleanLookup that may set a
 * flag starting at false, then boxes the flag's final value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariable extends CachedSupplier<Boolean> {
    final String name;
    final ApptimizeOptions options;

    BooleanVariable(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean get() {
        AtomicBoolean value = new AtomicBoolean(false);
        TaskRunner.run(new BooleanLookup(this, value));
        return Boolean.valueOf(value.get());
    }
}
