package com.apptimize;

import android.app.Activity;

class LifecycleForwarder implements LifecycleListener {
    final ConfigStore configStore;

    LifecycleForwarder(ConfigStore configStore) {
        this.configStore = configStore;
    }

    @Override
    public void onAppStopped() {
        if(configStore.disabled) {
            return;
        }
        configStore.sessionTracker.pause();
        configStore.eventQueue.flush();
        configStore.updateActivityCount(-1);
    }

    @Override
    public void onAppResumed(Activity activity) {
        if(configStore.disabled) {
            return;
        }
        configStore.sessionTracker.resume();
        if ((!configStore.explicitOnly) || ApptimizeUtils2.isExplicitlyEnabled(activity)) {
            configStore.refresh();
        }
        configStore.updateActivityCount(1);
    }

    @Override
    public void onAppStarted(Activity activity) {
        if(configStore.disabled) {
            return;
        }
        configStore.sessionTracker.resume();
        configStore.updateActivityCount(1);
    }
}
