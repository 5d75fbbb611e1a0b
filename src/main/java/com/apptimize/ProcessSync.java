package com.apptimize;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Handles the messages that keep the processes of one app in step. The codes are those that
 * reach the service; the service answers with its own codes (see ContextDispatcher).
 */
abstract class ProcessSync {
    static final int REGISTER = 1;
    static final int TEST_VALUE = 2;
    static final int BROADCAST = 3;
    static final int SYNC_REQUEST = 4;
    static final int SYNC_DONE = 5;

    public abstract Messenger getMessenger();

    public abstract void handleTestValue(Message msg);

    public abstract void handleBroadcast(Message msg);

    public abstract void broadcastValue(String testId, long value);

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TEST_VALUE:
                handleTestValue(msg);
                break;
            case BROADCAST:
                handleBroadcast(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Hands a message to this process's own messenger, so that it is handled on its thread.
     */
    public void sendMessage(Message msg) {
        try {
            getMessenger().send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
