/*
 * Concrete builder that binds TimingRequestBuilder to itself so chained setters return this type.
 */
package com.apptimize;

class TimingRequestBuilderImpl extends TimingRequestBuilder<TimingRequestBuilderImpl> {
    protected TimingRequestBuilderImpl(BuilderContext context) {
        super(context);
    }

    @Override
    protected TimingRequestBuilderImpl self() {
        return this;
    }
}
