package com.apptimize;

/**
 * A state kept in step between the app's processes: its checksum is compared across processes.
 */
interface ImageCallback {
    long computeChecksum();

    void onResume();

    void onPause();

    void onStop();
}
