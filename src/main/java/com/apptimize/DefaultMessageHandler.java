package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

/**
 * The message handler of a controller not yet bound to its process: only this process takes
 * part, so no value is compared and none is sent on.
 */
class DefaultMessageHandler extends ProcessSync {
    private Messenger messenger;

    @Override
    public synchronized Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new Handler(LooperThread.getInstance().getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    DefaultMessageHandler.this.handleMessage(msg);
                }
            });
        }
        return messenger;
    }

    @Override
    public void handleTestValue(Message msg) {
        // no other process reports values to compare with
    }

    @Override
    public void handleBroadcast(Message msg) {
        // no other process to hand the data on to
    }

    @Override
    public void broadcastValue(String testId, long value) {
        // no other process to tell
    }
}
