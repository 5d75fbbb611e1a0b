/*
 * Resolves an ApptimizeVar: get runs a VariableTask with this provider, which holds the given
 * variable, and returns what the task stores, or null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VariableProvider extends CachedSupplier {
    final ApptimizeVar apptimizeVar;

    VariableProvider(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar get() {
        AtomicReference<ApptimizeVar> varRef = new AtomicReference();
        TaskRunner.run(new VariableTask(this, varRef));
        return varRef.get();
    }
}
