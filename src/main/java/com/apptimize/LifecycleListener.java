package com.apptimize;

import android.app.Activity;

/**
 * Told when the app starts, resumes after a pause, and stops (see ExperimentLoader).
 */
interface LifecycleListener {
    void onAppStarted(Activity activity);

    void onAppResumed(Activity activity);

    void onAppStopped();
}
