/*
 * Binds ValuesBuilder to itself so that chained setters return a SimpleRequestBuilder.
 */
package com.apptimize;

class SimpleRequestBuilder extends ValuesBuilder<SimpleRequestBuilder> {
    protected SimpleRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected SimpleRequestBuilder self() {
        return this;
    }
}
