/*
 * Waits for setup initialisation, then stores the engine's records by id in the reference its
 * owner shares.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class EventDataTask extends Callback {
    final EventDataProvider owner;
    final AtomicReference<Map<Long, Map<String, Object>>> value;

    EventDataTask(EventDataProvider owner, AtomicReference<Map<Long, Map<String, Object>>> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // Without an engine the reference is left as it was, unset or stale.
        if (Apptimize.engine == null) {
            return;
        }
        Apptimize.awaitSetupInit(this.owner.options, InitSource.INFO);
        this.value.set(Apptimize.engine.getRecordsById());
    }
}
