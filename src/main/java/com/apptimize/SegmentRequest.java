package com.apptimize;

import java.util.List;
import java.util.Set;

/** The request a {@link SegmentRequestBuilder} builds; it carries what was set on the builder. */
public class SegmentRequest extends DebugFlags {
    private final Set<Long> ids;
    private final List<Filter> filters;

    SegmentRequest(SegmentRequestBuilder<?> builder) {
        super(builder);
        this.ids = builder.getIds();
        this.filters = builder.getFilters();
    }

    public Set<Long> getIds() {
        return ids;
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
