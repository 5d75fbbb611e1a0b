/*
 * Reads the attribute keyed by SdkCore.keyPrefix into the shared reference, from the engine under
 * EventKind.ID when one exists and from pendingValues otherwise. A value that is not a String
 * fails the cast with a ClassCastException.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringTask extends Callback {
    final StringProvider owner;
    final AtomicReference<String> value;

    StringTask(StringProvider owner, AtomicReference<String> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine != null) {
            this.value.set((String) Apptimize.engine.getAttribute(EventKind.ID, SdkCore.keyPrefix));
        } else {
            this.value.set((String) Apptimize.pendingValues.get(SdkCore.keyPrefix));
        }
    }
}
