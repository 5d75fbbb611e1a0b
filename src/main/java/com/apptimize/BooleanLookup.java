/*
 * Callback that waits on the owner's setup options and then reads the owner's boolean variable
 * from the engine, defaulting to false. The result goes into the shared AtomicBoolean.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class BooleanLookup extends Callback {
    final BooleanVariable owner;
    final AtomicBoolean value;

    BooleanLookup(BooleanVariable owner, AtomicBoolean value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // Without an engine the flag keeps whatever value it already had.
        if (Apptimize.engine == null) {
            return;
        }
        Apptimize.awaitSetupInit(this.owner.options, InitSource.VARIABLE);
        this.value.set(Apptimize.engine.getValue(new ApptimizeVar<Boolean>(this.owner.name, ApptimizeVar.TYPE_BOOLEAN, null, Boolean.FALSE)));
    }
}
