package com.apptimize;

/**
 * The variant record that the traversal is in, or null.
 */
interface RecordHolder {
    ReportRecord get();
}
