/*
 * Wraps a lifecycle listener so each callback reaches it only while the guard is null or not
 * ready. A callback whose delegate call makes the guard ready also triggers a ready notification.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Hands lifecycle changes on to a listener while the guard is not ready, as GuardedDelegate does.
 */
class DispatchingListener implements LifecycleListener {
    private final ConfigCache guard;
    private final LifecycleListener delegate;

    DispatchingListener(ConfigCache guard, LifecycleListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onAppStarted(Activity activity) {
        // Once the guard reports ready, callbacks are dropped. Readiness is checked again after
        // the delegate runs, and notifyReady fires only if that call made it ready. With a null
        // guard it never fires.
        if (guard == null || !guard.getReady()) {
            delegate.onAppStarted(activity);
            if (guard != null && guard.getReady()) {
                ReadyNotifier.notifyReady();
            }
        }
    }

    @Override
    public void onAppResumed(Activity activity) {
        if (guard == null || !guard.getReady()) {
            delegate.onAppResumed(activity);
            if (guard != null && guard.getReady()) {
                ReadyNotifier.notifyReady();
            }
        }
    }

    @Override
    public void onAppStopped() {
        if (guard == null || !guard.getReady()) {
            delegate.onAppStopped();
            if (guard != null && guard.getReady()) {
                ReadyNotifier.notifyReady();
            }
        }
    }
}
