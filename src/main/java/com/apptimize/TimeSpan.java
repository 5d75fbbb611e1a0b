/*
 * Holds a span's start, end and duration for its owning SessionTracker; the duration is stored as
 * given, not computed from start and end.
 */
package com.apptimize;

class TimeSpan {
    public long startTime;
    public long endTime;
    public long durationMillis;
    final SessionTracker owner;

    TimeSpan(SessionTracker owner, long startTime, long endTime, long durationMillis) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
        this.durationMillis = durationMillis;
    }
}
