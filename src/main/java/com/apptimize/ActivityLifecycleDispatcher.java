/*
 * Relays Android activity lifecycle callbacks to the ActivityListener objects held by an
 * EventCollector. Once this instance is registered as an Application.ActivityLifecycleCallbacks,
 * the platform calls its methods, and each method walks tracker.listeners in iteration order and
 * passes on only the Activity. The Bundle arguments of the create and save-state callbacks are not
 * forwarded. Each callback reads DispatchSettings.debugMode once, before its loop starts.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * The collector's listeners collection is read afresh on every callback, so a listener added
     * or removed between callbacks takes part from the next dispatch on.
     */
    final EventCollector tracker;

    ActivityLifecycleDispatcher(EventCollector tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Read into a local once, so a change to the setting while the loop runs does not alter
        // how this dispatch proceeds.
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.onActivityCreated(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.onActivityStarted(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.onActivityResumed(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.onActivityPaused(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.onActivityStopped(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            // Listeners receive only the activity; outState is not passed on, so they cannot write
            // into the saved state through this path.
            listener.onActivitySaveInstanceState(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.onActivityDestroyed(activity);

            if (debugMode) {
                break;
            }
        }
    }
}
