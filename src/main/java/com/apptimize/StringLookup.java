/*
 * Stores the engine's anonymous user id in the shared reference. When Apptimize.engine is null it
 * returns and leaves the reference unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringLookup extends Callback {
    final StringVariable owner;
    final AtomicReference<Object> value;

    StringLookup(StringVariable owner, AtomicReference<Object> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        this.value.set(Apptimize.engine.getAnonymousUserId());
    }
}
