package com.apptimize;

/**
 * The states that EnumOrdinalMaps numbers for its switches.
 */
enum StateKind {
    FIRST,
    SECOND,
    THIRD,
    FOURTH
}
