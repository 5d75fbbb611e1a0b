package com.apptimize;

/**
 * Named values that conditions can test for presence and read.
 */
interface NamedValueLookup {
    boolean containsKey(String key);

    Object getValue(String key);
}
