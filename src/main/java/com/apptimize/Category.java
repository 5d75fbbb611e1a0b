package com.apptimize;

/**
 * The category a change is applied with; changes built from stored events use the default.
 */
public enum Category {
    DEFAULT
}
