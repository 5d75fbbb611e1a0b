/*
 * Concrete plain request builder; its self() returns this and is public here.
 */
package com.apptimize;

public class SimpleBuilder extends PlainRequestBuilder<SimpleBuilder> {
    protected SimpleBuilder(BuilderContext args) {
        super(args);
    }

    @Override
    public SimpleBuilder self() {
        return this;
    }
}
