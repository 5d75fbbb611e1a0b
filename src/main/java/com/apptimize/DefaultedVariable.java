/*
 * Supplies a variable's value with a fallback: get() seeds a reference with defaultValue and runs
 * a DefaultedLookup through TaskRunner, so the default comes back unless the lookup replaces it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DefaultedVariable extends CachedSupplier {
    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    DefaultedVariable(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object get() {
        AtomicReference reference = new AtomicReference(this.defaultValue);
        TaskRunner.run(new DefaultedLookup(this, reference));
        return reference.get();
    }
}
