package com.apptimize;

/** One entry of a PendingBatch. */
class LogEntry {
}
