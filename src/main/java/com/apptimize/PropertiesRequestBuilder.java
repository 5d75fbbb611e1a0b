/*
 * Concrete properties builder whose self() returns this, closing the self-typed generic so fluent
 * chains keep this type.
 */
package com.apptimize;

class PropertiesRequestBuilder extends PropertiesBuilder<PropertiesRequestBuilder> {
    protected PropertiesRequestBuilder(BuilderContext args) {
        super(args);
    }

    @Override
    protected PropertiesRequestBuilder self() {
        return this;
    }
}
