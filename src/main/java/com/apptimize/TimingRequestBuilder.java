/*
 * Builder base for TimingRequest that adds since, until and count, each 0 until set and stored as
 * given. build() passes the builder to the TimingRequest constructor.
 */
package com.apptimize;

public abstract class TimingRequestBuilder<T extends TimingRequestBuilder<T>> extends RequestBuilder<T, TimingRequest> {
    private long since;
    private long until;
    /**
     * count is separate from the inherited maxCount and limit fields, and each has its own getter.
     */
    private long count;

    public TimingRequestBuilder(BuilderContext context) {
        super(context);
    }

    public T setSince(long since) {
        this.since = since;
        return self();
    }

    public T setUntil(long until) {
        this.until = until;
        return self();
    }

    public T setCount(long count) {
        this.count = count;
        return self();
    }

    @Override
    public TimingRequest build() {
        return new TimingRequest(this);
    }

    long getSince() {
        return since;
    }

    long getUntil() {
        return until;
    }

    long getCount() {
        return count;
    }
}
