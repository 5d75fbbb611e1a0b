package com.apptimize;

import android.app.Activity;

/**
 * Connects the message handler while the app is in the foreground and disconnects it when the app stops.
 */
class SourceListener implements LifecycleListener {
    final MessageHandler handler;

    SourceListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAppStarted(Activity activity) {
        this.handler.setInBackground(false);
    }

    @Override
    public void onAppResumed(Activity activity) {
        this.handler.setInBackground(false);
    }

    @Override
    public void onAppStopped() {
        this.handler.setInBackground(true);
    }
}
