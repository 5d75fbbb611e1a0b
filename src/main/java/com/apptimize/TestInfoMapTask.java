/*
 * Fetches the engine's test info map into the shared reference, after waiting for setup under the
 * owner's options.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class TestInfoMapTask extends Callback {
    final TestInfoMapProvider owner;
    final AtomicReference<Map<String, ApptimizeTestInfo>> value;

    TestInfoMapTask(TestInfoMapProvider owner, AtomicReference<Map<String, ApptimizeTestInfo>> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // With no engine, the reference keeps whatever the caller put there.
        if (Apptimize.engine == null) {
            return;
        }
        Apptimize.awaitSetupInit(this.owner.options, InitSource.INFO);
        this.value.set(Apptimize.engine.getTestInfo());
    }
}
