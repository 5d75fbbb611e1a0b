package com.apptimize;

/**
 * Tells whether the app may pair with the dashboard in developer mode.
 */
interface DeveloperModeCheck {
    boolean isDebugBuild();

    boolean isDeveloperModeCandidate();
}
