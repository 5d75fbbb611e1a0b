/*
 * Fetches a variable's current value from the engine into a shared reference, after waiting for
 * setup. When there is no engine, the reference is left as it was.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class DefaultedLookup extends Callback {
    final DefaultedVariable owner;
    final AtomicReference<Object> value;

    DefaultedLookup(DefaultedVariable owner, AtomicReference<Object> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        Apptimize.awaitSetupInit(this.owner.options, InitSource.VARIABLE);
        this.value.set(Apptimize.engine.getValue(this.owner.apptimizeVar));
    }
}
