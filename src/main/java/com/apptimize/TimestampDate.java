package com.apptimize;

import java.util.Date;

/**
 * A date made from milliseconds since the epoch.
 */
final class TimestampDate extends Date {
    TimestampDate(Long millisecondsSinceEpoch, AccessMarker marker) {
        super(millisecondsSinceEpoch);
    }
}
