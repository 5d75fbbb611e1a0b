package com.apptimize;

/**
 * Named values that conditions can test for presence and read.
 */
interface ValueLookup2 {
    boolean containsKey(String key);

    Object getValue(String key);
}
