package com.apptimize;

/**
 * The kind of value a condition's operator compares against.
 */
enum ValueType {
    NONE,
    VALUE,
    LIST,
    SET,
    MAP,
    GROUP,
    LOOKUP
}
