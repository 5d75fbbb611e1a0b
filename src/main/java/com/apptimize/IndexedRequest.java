package com.apptimize;

/** The request an {@link IndexedRequestBuilder} builds; it carries what was set on the builder. */
public class IndexedRequest extends DebugFlags {
    private final int priority;

    IndexedRequest(IndexedRequestBuilder<?> builder) {
        super(builder);
        this.priority = builder.getPriority();
    }

    public int getPriority() {
        return priority;
    }
}
