/*
 * Supplies the string variable varName: get() seeds a reference with defaultValue, runs a
 * StringWithDefaultLookup through TaskRunner, and returns the reference's final contents cast to
 * String.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableWithDefault extends CachedSupplier<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariableWithDefault(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String get() {
        AtomicReference reference = new AtomicReference(this.defaultValue);
        TaskRunner.run(new StringWithDefaultLookup(this, reference));
        return (String) reference.get();
    }
}
