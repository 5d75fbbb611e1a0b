/*
 * Routes each incoming message by its what code. The three ProcessSync codes, for registering,
 * asking for a sync and finishing a sync, each go to their own method on the sync handler. Every
 * other code goes to the handler's general handleMessage.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the messages that reach the service on the sync thread.
 */
class IncomingHandler extends Handler {
    private final MessengerSyncHandler syncHandler;

    /**
     * Messages are handled on the thread of the given looper, not on the thread that posts them.
     */
    IncomingHandler(MessengerSyncHandler syncHandler, Looper looper) {
        super(looper);
        this.syncHandler = syncHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ProcessSync.REGISTER:
                syncHandler.handleRegister(msg);
                break;
            case ProcessSync.SYNC_REQUEST:
                syncHandler.handleSyncRequest(msg);
                break;
            case ProcessSync.SYNC_DONE:
                syncHandler.handleSyncDone(msg);
                break;
            default:
                syncHandler.handleMessage(msg);
                break;
        }
    }
}
