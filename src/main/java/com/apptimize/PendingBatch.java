/*
 * Mutable batch of log entries for one owner. It carries a timestamp and a label, and its item
 * array is sized to AppLogger.BATCH_SIZE. toString prints the timestamp, count and index.
 */
package com.apptimize;

class PendingBatch {
    long timestamp;
    final AppLogger owner;
    int count;
    String label;
    int index;
    LogEntry[] items;

    PendingBatch(AppLogger owner, long timestamp, String label) {
        this.owner = owner;
        this.count = 0;
        this.index = 0;
        this.items = new LogEntry[AppLogger.BATCH_SIZE];
        this.timestamp = timestamp;
        this.label = label;
    }

    @Override
    public String toString() {
        return "" + this.timestamp + " " + this.count + " " + this.index;
    }
}
