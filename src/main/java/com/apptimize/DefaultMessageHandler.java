package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The message handler of a controller not yet bound to its process: only this process takes
 * part, so no value is compared, none is sent on, and no other process gets a messenger.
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
    public void broadcastValue(String testId, long value) {
        // no other process to tell
    }
}
