/*
 * Holds the request settings that every builder shares, read once through the builder's getters in
 * the constructor and kept in final fields. A subclass passes its own builder up to this
 * constructor, and each getter here then returns the value read at that moment.
 */
package com.apptimize;

import java.util.Map;

/**
 * Base of every request that a {@link RequestBuilder} builds: it carries the settings common to all
 * builders, as they stood when build() was called.
 */
public abstract class DebugFlags {
    private final BuilderContext context;
    private final String name;
    private final long fromTime;
    private final long toTime;
    private final long offset;
    private final long limit;
    private final long maxCount;
    private final Map<String, Object> params;
    private final EventData sink;

    /**
     * Each getter of the builder is called exactly once. The fields are final, so if the builder
     * later reassigns a setting, this request does not see the change.
     */
    protected DebugFlags(RequestBuilder<?, ?> builder) {
        this.context = builder.getContext();
        this.name = builder.getName();
        this.fromTime = builder.getFromTime();
        this.toTime = builder.getToTime();
        this.offset = builder.getOffset();
        this.limit = builder.getLimit();
        this.maxCount = builder.getMaxCount();
        this.params = builder.getParams();
        this.sink = builder.getSink();
    }

    public BuilderContext getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    public long getMaxCount() {
        return maxCount;
    }

    /**
     * Returns the same map reference that the builder handed over; no copy is made here.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public EventData getSink() {
        return sink;
    }
}
