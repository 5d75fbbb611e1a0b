package com.apptimize;

/**
 * The modes that EnumOrdinalMaps numbers for its switches.
 */
enum ModeKind {
    FIRST,
    SECOND,
    THIRD
}
