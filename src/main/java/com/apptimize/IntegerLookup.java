/*
 * Looks up an integer variable by name, with its default, after setup has finished, and stores the
 * result in the shared AtomicInteger. With no engine it leaves the value untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

class IntegerLookup extends Callback {
    final IntegerVariable owner;
    final AtomicInteger value;

    IntegerLookup(IntegerVariable owner, AtomicInteger value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        Apptimize.awaitSetupInit(this.owner.options, InitSource.VARIABLE);
        // The engine answers with a Number, which intValue narrows to an int.
        Number found = Apptimize.engine.getValue(new ApptimizeVar<Number>(this.owner.varName, ApptimizeVar.TYPE_INTEGER, null, this.owner.defaultValue));
        this.value.set(found.intValue());
    }
}
