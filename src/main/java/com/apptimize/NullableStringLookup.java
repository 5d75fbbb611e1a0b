/*
 * When run, stores the running engine's user id into the shared reference; with no engine present,
 * the reference keeps its old value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class NullableStringLookup extends Callback {
    final NullableStringVariable owner;
    final AtomicReference<Object> value;

    NullableStringLookup(NullableStringVariable owner, AtomicReference<Object> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        this.value.set(Apptimize.engine.getUserId());
    }
}
