package com.apptimize;

class TimeSpan {
    public long startTime;
    public long endTime;
    public long durationMillis;
    final TimeSpanOwner owner;

    TimeSpan(TimeSpanOwner owner, long startTime, long endTime, long durationMillis) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
        this.durationMillis = durationMillis;
    }
}
