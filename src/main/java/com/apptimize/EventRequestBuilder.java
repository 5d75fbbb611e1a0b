/*
 * Builder base for EventRequest that adds a tag, a sink and an attribute map to the common
 * RequestBuilder fields. Each setter stores its value and returns self() for chaining. build()
 * hands the builder itself to the EventRequest constructor.
 */
package com.apptimize;

import java.util.Map;

public abstract class EventRequestBuilder<T extends EventRequestBuilder<T>> extends RequestBuilder<T, EventRequest> {
    private String tag;
    private EventData sink;
    private Map<String, Object> attributes;

    public EventRequestBuilder(BuilderContext context) {
        super(context);
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public T setSink(EventData sink) {
        this.sink = sink;
        return self();
    }

    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    public EventRequest build() {
        return new EventRequest(this);
    }

    /**
     * Overrides the base method, which returns null, so a builder of this type exposes its
     * configured sink.
     */
    @Override
    public EventData getSink() {
        return sink;
    }

    String getTag() {
        return tag;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }
}
