/*
 * Holds the common state and fluent setters of the request builders. T is the concrete builder
 * type, which subclasses supply through self() so each setter returns that type; E is the request
 * type that build() produces. Values are stored as given: the numeric fields start at 0, and name
 * and params start at null, until set.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T, E>, E extends DebugFlags> implements Serializable {
    private static final long serialVersionUID = 0;

    private final BuilderContext context;
    private String name;
    private long fromTime;
    private long toTime;
    private long offset;
    private long limit;
    private long maxCount;
    private Map<String, Object> params;

    public RequestBuilder(BuilderContext context) {
        this.context = context;
    }

    /**
     * Each concrete subclass returns this; the setters rely on it to keep the subclass type across
     * chained calls.
     */
    protected abstract T self();

    public BuilderContext getContext() {
        return context;
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setFromTime(long fromTime) {
        this.fromTime = fromTime;
        return self();
    }

    public T setToTime(long toTime) {
        this.toTime = toTime;
        return self();
    }

    public T setOffset(long offset) {
        this.offset = offset;
        return self();
    }

    public T setLimit(long limit) {
        this.limit = limit;
        return self();
    }

    public T setMaxCount(long maxCount) {
        this.maxCount = maxCount;
        return self();
    }

    /**
     * The map is kept by reference, so later changes the caller makes to it are seen through
     * getParams.
     */
    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public abstract E build();

    public String getName() {
        return name;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    /**
     * Returns null here; EventRequestBuilder overrides it to return its configured sink.
     */
    public EventData getSink() {
        return null;
    }
}
