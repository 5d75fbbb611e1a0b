/*
 * Does nothing when no engine exists. Otherwise it waits for setup with the owner's options and
 * then stores the engine's value for a string variable built from the owner's name and default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringWithDefaultLookup extends Callback {
    final StringVariableWithDefault owner;
    final AtomicReference<Object> value;

    StringWithDefaultLookup(StringVariableWithDefault owner, AtomicReference<Object> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        // Setup is awaited before the value is read.
        Apptimize.awaitSetupInit(this.owner.options, InitSource.VARIABLE);
        this.value.set(Apptimize.engine.getValue(new ApptimizeVar<String>(this.owner.varName, ApptimizeVar.TYPE_STRING, null, this.owner.defaultValue)));
    }
}
