package com.apptimize;

/** The request a {@link TimingRequestBuilder} builds; it carries what was set on the builder. */
public class TimingRequest extends DebugFlags {
    private final long since;
    private final long until;
    private final long count;

    TimingRequest(TimingRequestBuilder<?> builder) {
        super(builder);
        this.since = builder.getSince();
        this.until = builder.getUntil();
        this.count = builder.getCount();
    }

    public long getSince() {
        return since;
    }

    public long getUntil() {
        return until;
    }

    public long getCount() {
        return count;
    }
}
