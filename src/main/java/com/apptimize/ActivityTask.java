package com.apptimize;

import android.app.Activity;

/**
 * Work that must run on the UI thread with the activity the UI dispatcher tracks.
 */
abstract class ActivityTask {
    abstract void runOn(Activity activity);
}
