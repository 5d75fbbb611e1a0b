package com.apptimize;

/**
 * A store whose state is kept in step with its persisted copy and identified by a checksum.
 */
interface SyncedStore {
    long checksum();

    void start();

    void sync();

    void publish();
}
