/*
 * Answers developer-mode checks: the candidate flag is fixed at construction, while isDebugBuild()
 * asks HookRegistry.isKnownDevice() on every call.
 */
package com.apptimize;

final class DeveloperModeState implements DeveloperModeCheck {
    final boolean mightBeDeveloperMode;

    DeveloperModeState(boolean mightBeDeveloperMode) {
        this.mightBeDeveloperMode = mightBeDeveloperMode;
    }

    @Override
    public boolean isDebugBuild() {
        return HookRegistry.isKnownDevice();
    }

    @Override
    public boolean isDeveloperModeCandidate() {
        return this.mightBeDeveloperMode;
    }
}
