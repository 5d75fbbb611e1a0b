/*
 * Forwards foreground and background events to the config store's session tracker, event queue and
 * activity count, and does nothing while the store is disabled.
 */
package com.apptimize;

import android.app.Activity;

class LifecycleForwarder implements ForegroundListener {
    final ConfigStore configStore;

    LifecycleForwarder(ConfigStore configStore) {
        this.configStore = configStore;
    }

    @Override
    public void onBackground() {
        if(configStore.disabled) {
            return;
        }
        configStore.sessionTracker.pause();
        configStore.eventQueue.flush();
        configStore.updateActivityCount(-1);
    }

    @Override
    public void onForeground(Activity activity) {
        if(configStore.disabled) {
            return;
        }
        configStore.sessionTracker.resume();
        // With explicitOnly set, only an explicitly enabled activity triggers a refresh; the
        // session and the count still update either way.
        if ((!configStore.explicitOnly) || AndroidUtils.isExplicitlyEnabled(activity)) {
            configStore.refresh();
        }
        configStore.updateActivityCount(1);
    }

    /**
     * Works like onBackground, but without flushing the event queue.
     */
    public void onActivityPaused(Activity activity) {
        if(configStore.disabled) {
            return;
        }
        configStore.sessionTracker.pause();
        configStore.updateActivityCount(-1);
    }
}
