package com.apptimize;

/**
 * How the SDK is rolled out to devices: whether it is enabled, and whether devices are sampled.
 */
public class RolloutSettings {
    private final boolean enabled;
    private final boolean samplingDisabled;

    public RolloutSettings(boolean enabled, boolean samplingDisabled) {
        this.enabled = enabled;
        this.samplingDisabled = samplingDisabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSamplingDisabled() {
        return this.samplingDisabled;
    }
}
