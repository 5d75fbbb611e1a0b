package com.apptimize;

import android.os.Bundle;

/**
 * Receives what the service sends to this process.
 */
interface DispatcherListener {
    /** The value that the handler registered under key must have. */
    void onValue(String key, long value);

    /** Data that a process broadcast to all. */
    void onBroadcast(Bundle data);

    /** The answer to a request for the sync turn. */
    void onSyncResult(boolean granted);

    /** The service stops taking part. */
    void onStop();
}
