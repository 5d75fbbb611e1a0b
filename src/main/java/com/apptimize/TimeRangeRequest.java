package com.apptimize;

/** The request a {@link TimeRangeBuilder} builds; it carries what was set on the builder. */
public class TimeRangeRequest extends DebugFlags {
    private final long startTime;
    private final long endTime;

    TimeRangeRequest(TimeRangeBuilder<?> builder) {
        super(builder);
        this.startTime = builder.getStartTime();
        this.endTime = builder.getEndTime();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
