package com.apptimize;

/** The request a {@link PlainRequestBuilder} builds; it carries what was set on the builder. */
public class PlainRequest extends DebugFlags {
    PlainRequest(PlainRequestBuilder<?> builder) {
        super(builder);
    }
}
