package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Journals the operations applied to a store with the checksum they led to, until a state with a
 * newer checksum is published; a journal can be replayed through the store's bound operations.
 */
class OperationReporter {
    private final OperationSender sender;
    private final List<Object[]> journal = new ArrayList<Object[]>();
    private long checksum;
    private long publishedChecksum;

    OperationReporter(OperationSender sender) {
        this.sender = sender;
    }

    synchronized void record(String operation, long checksum, Object... args) {
        this.journal.add(new Object[] { operation, args });
        this.checksum = checksum;
    }

    /**
     * The store's state was replaced: its operations so far are in the new state.
     */
    synchronized void update(long checksum) {
        this.checksum = checksum;
        this.journal.clear();
    }

    /**
     * Publishes the state with the given checksum; the operations that led to it leave the journal.
     */
    synchronized void publish(long checksum) {
        if (checksum != this.publishedChecksum) {
            this.publishedChecksum = checksum;
            if (checksum == this.checksum) {
                this.journal.clear();
            } else {
                replay();
            }
        }
    }

    private void replay() {
        for (Object[] entry : this.journal) {
            this.sender.send((String) entry[0], (Object[]) entry[1]);
        }
        this.journal.clear();
    }
}
