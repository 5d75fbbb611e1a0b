/*
 * Fluent builder that holds a start and end time for a TimeRangeRequest; each setter returns
 * self() for chaining.
 */
package com.apptimize;

public abstract class TimeRangeBuilder<T extends TimeRangeBuilder<T>> extends RequestBuilder<T, TimeRangeRequest> {
    /**
     * Both times default to 0 when their setters are not called.
     */
    private long startTime;
    private long endTime;

    public TimeRangeBuilder(BuilderContext args) {
        super(args);
    }

    public T withStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T withEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    @Override
    public TimeRangeRequest build() {
        return new TimeRangeRequest(this);
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }
}
