package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    final ActivityTracker tracker;

    private ActivityLifecycleDispatcher(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.created(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.started(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.resumed(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.paused(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.stopped(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.saveInstanceState(activity);

            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        final boolean debugMode = DispatchSettings.debugMode;
        for (final ActivityListener listener : tracker.listeners) {
            listener.destroyed(activity);

            if (debugMode) {
                break;
            }
        }
    }
}
