/*
 * Looks up a named double variable in the engine, using the owner's default, and stores the result
 * in a shared reference. Without an engine it does nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DoubleVariableTask extends Callback {
    final DoubleVariableProvider owner;
    final AtomicReference<Double> value;

    DoubleVariableTask(DoubleVariableProvider owner, AtomicReference<Double> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        Apptimize.awaitSetupInit(this.owner.options, InitSource.VARIABLE);
        Number found = Apptimize.engine.getValue(new ApptimizeVar<Number>(this.owner.varName, ApptimizeVar.TYPE_DOUBLE, null, this.owner.defaultValue));
        // The engine returns a Number, so whatever numeric kind comes back is converted with
        // doubleValue before it is stored.
        this.value.set(found.doubleValue());
    }
}
