package com.apptimize;

/**
 * Why the processed state changed: processed here, or restored from another process.
 */
enum ChangeReason {
    RESTORED,
    UPDATED
}
