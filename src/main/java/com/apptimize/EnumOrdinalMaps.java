/*
 * Builds two tables at class load that map an enum constant's ordinal to a case number starting at
 * 1, one for StateKind and one for ModeKind. Each table is sized to its enum's constant count, and
 * slots left unset stay 0. Each assignment has its own try, so a NoSuchFieldError skips only that
 * one constant.
 */
package com.apptimize;

class EnumOrdinalMaps {
    static final int[] kindOrdinals;
    static final int[] stateOrdinals;

    static {
        stateOrdinals = new int[StateKind.values().length];

        try {
            stateOrdinals[StateKind.FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            stateOrdinals[StateKind.SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            stateOrdinals[StateKind.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            stateOrdinals[StateKind.FOURTH.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        kindOrdinals = new int[ModeKind.values().length];

        try {
            kindOrdinals[ModeKind.FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            kindOrdinals[ModeKind.SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            kindOrdinals[ModeKind.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

    }
}
