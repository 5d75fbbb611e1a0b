/*
 * Reads the instant-update and winner info from the engine into a shared reference, after waiting
 * for setup with the owner's options. With no engine it returns at once and leaves the reference
 * unchanged.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class InstantUpdateInfoTask extends Callback {
    final InstantUpdateInfoProvider owner;
    final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> value;

    InstantUpdateInfoTask(InstantUpdateInfoProvider owner, AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.engine == null) {
            return;
        }
        Apptimize.awaitSetupInit(this.owner.options, InitSource.INFO);
        this.value.set(Apptimize.engine.getInstantUpdateOrWinnerInfo());
    }
}
