package com.apptimize;

/** The request a {@link QueryBuilder} builds; it carries what was set on the builder. */
public class Request extends DebugFlags {
    private final String key;

    Request(QueryBuilder<?> builder) {
        super(builder);
        this.key = builder.getKey();
    }

    public String getKey() {
        return key;
    }
}
