/*
 * Concrete builder that binds SegmentRequestBuilder to itself so chained setters return this type.
 */
package com.apptimize;

class SegmentRequestBuilderImpl extends SegmentRequestBuilder<SegmentRequestBuilderImpl> {
    protected SegmentRequestBuilderImpl(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected SegmentRequestBuilderImpl self() {
        return this;
    }
}
