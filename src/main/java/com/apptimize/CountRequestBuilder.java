/*
 * Binds TimeRangeBuilder to itself so that chained setters return a CountRequestBuilder.
 */
package com.apptimize;

class CountRequestBuilder extends TimeRangeBuilder<CountRequestBuilder> {
    protected CountRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected CountRequestBuilder self() {
        return this;
    }
}
