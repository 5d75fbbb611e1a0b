package com.apptimize;

import java.util.Map;

/** The request an {@link EventRequestBuilder} builds; it carries what was set on the builder. */
public class EventRequest extends DebugFlags {
    private final String tag;
    private final Map<String, Object> attributes;

    EventRequest(EventRequestBuilder<?> builder) {
        super(builder);
        this.tag = builder.getTag();
        this.attributes = builder.getAttributes();
    }

    public String getTag() {
        return tag;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
