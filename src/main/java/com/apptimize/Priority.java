package com.apptimize;

/**
 * The priority a change is applied with; changes built from stored events use the default.
 */
public enum Priority {
    DEFAULT
}
