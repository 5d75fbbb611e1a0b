/*
 * Concrete key request builder; self returns this, so chained setters keep this type.
 */
package com.apptimize;

class KeyRequestBuilderImpl extends KeyRequestBuilder<KeyRequestBuilderImpl> {
    protected KeyRequestBuilderImpl(BuilderContext args) {
        super(args);
    }

    @Override
    protected KeyRequestBuilderImpl self() {
        return this;
    }
}
