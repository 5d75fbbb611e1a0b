/*
 * Pairs a timestamp with a count; the FLAG constants 0, 1, 2 and 4 occupy distinct bits.
 */
package com.apptimize;

class ValueStamp {

    long timestamp;
    int count;

    static int FLAG_NONE = 0;
    static int FLAG_FIRST = 1;
    static int FLAG_SECOND = 2;
    static int FLAG_THIRD = 4;

    ValueStamp(long timestamp, final int count) {
        this.timestamp = timestamp;
        this.count = count;
    }


}
