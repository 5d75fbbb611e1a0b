package com.apptimize;

/** The request a {@link MetricRequestBuilder} builds; it carries what was set on the builder. */
public class MetricRequest extends DebugFlags {
    MetricRequest(MetricRequestBuilder<?> builder) {
        super(builder);
    }
}
