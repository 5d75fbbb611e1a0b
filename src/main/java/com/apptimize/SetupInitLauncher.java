/*
 * Hands setup's init to SetupInit's shared executor as a SetupInitJob, so the init runs on that
 * executor instead of inside this task's run.
 */
package com.apptimize;

class SetupInitLauncher extends BaseTask {

    final SetupInit init;

    SetupInitLauncher(SetupInit init) {
        this.init = init;
    }

    @Override
    public void run() {
        SetupInit.executor.execute(new SetupInitJob(this));
    }
}
