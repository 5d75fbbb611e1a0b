/*
 * Forwards foreground and background events to the wrapped listener only while the guard cache is
 * null or not ready, then calls ReadyNotifier.notifyReady once a forwarded event leaves the cache
 * ready.
 */
package com.apptimize;

import android.app.Activity;

class GuardedDelegate implements ForegroundListener {
    private final ConfigCache guard;
    private final ForegroundListener delegate;

    public GuardedDelegate(ConfigCache guard, ForegroundListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        if (guard == null || !guard.getReady()) {
            delegate.onBackground();
            // Notifies only on the transition: the cache was not ready before the delegate ran and
            // is ready after it.
            if (guard != null && guard.getReady()) {
                ReadyNotifier.notifyReady();
            }
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (guard == null || !guard.getReady()) {
            delegate.onForeground(activity);
            if (guard != null && guard.getReady()) {
                ReadyNotifier.notifyReady();
            }
        }
    }
}
