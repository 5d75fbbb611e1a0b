package com.apptimize;

/**
 * Told when the state processed from the metadata changes, and when a processing has finished.
 */
interface StateListener {
    void onStateChanged(LocalState previous, LocalState next, ChangeReason reason);

    /**
     * A processing has finished: the result holds the records the user is now in and those they
     * left; it is null when the processing ran in another process, whose results are synced apart.
     */
    void onProcessed(StoreSnapshot result);
}
