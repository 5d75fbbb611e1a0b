/*
 * Concrete event request builder whose self() returns this, so inherited fluent setters keep the
 * ConfigBuilder type.
 */
package com.apptimize;

class ConfigBuilder extends EventRequestBuilder<ConfigBuilder> {
    protected ConfigBuilder(BuilderContext args) {
        super(args);
    }

    @Override
    protected ConfigBuilder self() {
        return this;
    }
}
