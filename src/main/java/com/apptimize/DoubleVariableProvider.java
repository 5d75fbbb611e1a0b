/*
 * Supplies a double variable: get seeds an AtomicReference with the default, hands it and this
 * provider to a DoubleVariableTask run by TaskRunner.run, then returns whatever the reference
 * holds.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableProvider extends CachedSupplier<Double> {
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariableProvider(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double get() {
        // If the task never sets the reference, the default comes back unchanged.
        AtomicReference<Double> valueRef = new AtomicReference(Double.valueOf(this.defaultValue));
        TaskRunner.run(new DoubleVariableTask(this, valueRef));
        return valueRef.get();
    }
}
