package com.apptimize;

/**
 * Runs the native and cache part of setup's init (SetupInitTask) with the options it was started with.
 */
class SetupInitRunner extends BaseTask {
    final SetupInit init;

    SetupInitRunner(SetupInit init) {
        this.init = init;
    }

    @Override
    public void run() {
        new SetupInitTask(this, this.init.enableQALogs).run();
    }
}
