package com.apptimize;

/**
 * The state of the SDK that the visual-change trackers work in: its environment.
 */
class SdkState {
    private final LifecycleController environment;

    SdkState(LifecycleController environment) {
        this.environment = environment;
    }

    LifecycleController getEnvironment() {
        return environment;
    }
}
