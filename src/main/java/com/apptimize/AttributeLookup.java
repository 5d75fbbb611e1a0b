/*
 * Callback that asks the engine for the owner's attribute and stores the answer in the shared
 * AtomicReference. When no engine exists, it returns and leaves the reference untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class AttributeLookup extends Callback {
    final AttributeVariable owner;
    final AtomicReference<Object> value;

    AttributeLookup(AttributeVariable owner, AtomicReference<Object> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        this.value.set(Apptimize.engine.getAttribute(this.owner.attributeName));
    }
}
