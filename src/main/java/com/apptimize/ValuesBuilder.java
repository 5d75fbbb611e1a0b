/*
 * Fluent builder that holds a name and a value map for a ValuesRequest; its setters return self(),
 * so chains keep the subtype.
 */
package com.apptimize;

import java.util.Map;

public abstract class ValuesBuilder<T extends ValuesBuilder<T>> extends RequestBuilder<T, ValuesRequest> {
    private String name2;
    /**
     * Holds the caller's map itself, not a copy; both the map and the name stay null until set.
     */
    private Map<String, Object> values;

    public ValuesBuilder(BuilderContext args) {
        super(args);
    }

    public T withName(String name2) {
        this.name2 = name2;
        return self();
    }

    public T withValues(Map<String, Object> values) {
        this.values = values;
        return self();
    }

    @Override
    public ValuesRequest build() {
        return new ValuesRequest(this);
    }

    String getName2() {
        return name2;
    }

    Map<String, Object> getValues() {
        return values;
    }
}
