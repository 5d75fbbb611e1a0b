package com.apptimize;

/**
 * Which values of the store are read: those that apply now.
 */
enum StoreScope {
    CURRENT;

    static StoreScope current() {
        return CURRENT;
    }
}
