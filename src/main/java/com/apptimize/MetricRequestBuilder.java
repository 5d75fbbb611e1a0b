/*
 * Builder base for MetricRequest that adds no fields. build() passes the builder to the
 * MetricRequest constructor.
 */
package com.apptimize;

public abstract class MetricRequestBuilder<T extends MetricRequestBuilder<T>> extends RequestBuilder<T, MetricRequest> {

    public MetricRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public MetricRequest build() {
        return new MetricRequest(this);
    }
}
