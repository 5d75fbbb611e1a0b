/*
 * Concrete builder that binds IndexedRequestBuilder to itself so setters chain with this type.
 */
package com.apptimize;

class IndexedRequestBuilderImpl extends IndexedRequestBuilder<IndexedRequestBuilderImpl> {
    protected IndexedRequestBuilderImpl(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    protected IndexedRequestBuilderImpl self() {
        return this;
    }
}
