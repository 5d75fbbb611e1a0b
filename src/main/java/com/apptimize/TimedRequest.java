package com.apptimize;

/** The request a {@link TimedRequestBuilder} builds; it carries what was set on the builder. */
public class TimedRequest extends DebugFlags {
    private final long window;
    private final Filter filter;

    TimedRequest(TimedRequestBuilder<?> builder) {
        super(builder);
        this.window = builder.getWindow();
        this.filter = builder.getFilter();
    }

    public long getWindow() {
        return window;
    }

    public Filter getFilter() {
        return filter;
    }
}
