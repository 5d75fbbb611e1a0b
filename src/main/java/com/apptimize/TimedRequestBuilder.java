/*
 * Builder base for TimedRequest that adds a window length and one Filter; window is 0 and filter
 * is null until set. build() passes the builder to the TimedRequest constructor.
 */
package com.apptimize;

public abstract class TimedRequestBuilder<T extends TimedRequestBuilder<T>> extends RequestBuilder<T, TimedRequest> {
    private long window;
    private Filter filter;

    public TimedRequestBuilder(BuilderContext ctx) {
        super(ctx);
    }

    public T setWindow(long window) {
        this.window = window;
        return self();
    }

    public T setFilter(Filter filter) {
        this.filter = filter;
        return self();
    }

    @Override
    public TimedRequest build() {
        return new TimedRequest(this);
    }

    long getWindow() {
        return window;
    }

    Filter getFilter() {
        return filter;
    }
}
