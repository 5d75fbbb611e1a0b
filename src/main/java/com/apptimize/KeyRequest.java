package com.apptimize;

/** The request a {@link KeyRequestBuilder} builds; it carries what was set on the builder. */
public class KeyRequest extends DebugFlags {
    private final String key;

    KeyRequest(KeyRequestBuilder<?> builder) {
        super(builder);
        this.key = builder.getKey();
    }

    public String getKey() {
        return key;
    }
}
