package com.apptimize;

import java.util.Date;

/**
 * A store file's content and the time it was last written.
 */
class CacheRecord {
    private final Date date;
    private final String value;

    CacheRecord(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    Date getDate() {
        return this.date;
    }

    String getValue() {
        return this.value;
    }
}
