package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The message handler of a controller outside the service process, or not yet bound to its
 * process: no value is compared, none is sent on, no other process gets a messenger, and a message
 * sent to this process is handled in place.
 */
class DefaultMessageHandler extends ProcessSync {
    @Override
    public Messenger getMessenger() {
        return null;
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
    public void sendMessage(Message msg) {
        handleMessage(msg);
    }

    @Override
    public void broadcastValue(String testId, long value) {
        // no other process to tell
    }
}
