package com.apptimize;

import android.app.Activity;

/**
 * Told when the app goes to the background and comes to the foreground (see ExperimentUpdater).
 */
interface ForegroundListener {
    void onBackground();

    void onForeground(Activity activity);
}
