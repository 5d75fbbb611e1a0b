/*
 * Builder base for PlainRequest that adds no fields. build() passes the builder to the
 * PlainRequest constructor.
 */
package com.apptimize;

public abstract class PlainRequestBuilder<T extends PlainRequestBuilder<T>> extends RequestBuilder<T, PlainRequest> {
    public PlainRequestBuilder(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    public PlainRequest build() {
        return new PlainRequest(this);
    }
}
