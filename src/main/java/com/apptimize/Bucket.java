package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The variants that the user falls in, in the order the metadata lists them.
 */
class Bucket {
    private final List<ReportRecord> results = new ArrayList<ReportRecord>();

    private Bucket() {
    }

    static Bucket create() {
        return new Bucket();
    }

    void add(ReportRecord record) {
        this.results.add(record);
    }

    List<ReportRecord> getResults() {
        return Collections.unmodifiableList(this.results);
    }
}
