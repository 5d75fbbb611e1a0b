/*
 * Binds ItemsBuilder to itself so that chained setters return a ListRequestBuilder.
 */
package com.apptimize;

class ListRequestBuilder extends ItemsBuilder<ListRequestBuilder> {
    protected ListRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected ListRequestBuilder self() {
        return this;
    }
}
