/*
 * Registers the owner's variable and stores whichever instance the registry keeps: one already
 * declared with the same name and types, else this one.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariableTask extends Callback {
    final VariableProvider owner;
    final AtomicReference<ApptimizeVar> value;

    VariableTask(VariableProvider owner, AtomicReference<ApptimizeVar> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        this.value.set(VariableRegistry.register(this.owner.apptimizeVar));
    }
}
