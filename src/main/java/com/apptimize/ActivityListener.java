/*
 * Declares one callback for each activity lifecycle stage, each receiving the activity concerned.
 * Implementers such as ActivityWatcher may leave the stages they don't need empty.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Activity lifecycle callbacks, as handed on by ActivityLifecycleDispatcher.
 */
interface ActivityListener {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityDestroyed(Activity activity);
}
