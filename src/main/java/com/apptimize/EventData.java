package com.apptimize;

import java.util.Locale;

/**
 * Sources of tracked events; the settings allow-list chooses which of them are recorded.
 */
public enum EventData {
    ALWAYS_INCLUDED,
    FIRST_GROUP,
    SECOND_GROUP,
    THIRD_GROUP,
    FOURTH_GROUP_PRIMARY,
    FOURTH_GROUP_SECONDARY,
    FIFTH_GROUP,
    SIXTH_GROUP,
    SEVENTH_GROUP_PRIMARY,
    SEVENTH_GROUP_SECONDARY,
    SEVENTH_GROUP_TERTIARY;

    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
