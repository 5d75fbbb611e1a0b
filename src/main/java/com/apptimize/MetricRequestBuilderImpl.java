/*
 * Public concrete builder that binds MetricRequestBuilder to itself, with its self() override
 * widened to public.
 */
package com.apptimize;

public class MetricRequestBuilderImpl extends MetricRequestBuilder<MetricRequestBuilderImpl> {

    protected MetricRequestBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    public MetricRequestBuilderImpl self() {
        return this;
    }
}
