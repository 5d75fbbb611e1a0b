package com.apptimize;

/**
 * The background half of setup's init: runs on SetupInit's executor.
 */
class SetupInitJob extends BaseTask {
    final SetupInitLauncher launcher;

    SetupInitJob(SetupInitLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        new SetupInitRunner(this.launcher.init).run();
    }
}
