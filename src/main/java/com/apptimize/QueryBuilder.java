/*
 * Fluent builder for Request that stores an optional key; the self-referencing type parameter lets
 * withKey return the concrete subclass for chaining.
 */
package com.apptimize;

public abstract class QueryBuilder<T extends QueryBuilder<T>> extends RequestBuilder<T,Request> {
    private String key;

    public QueryBuilder(BuilderContext context) {
        super(context);
    }

    public T withKey(String key) {
        this.key = key;
        return self();
    }

    @Override
    public Request build() {
        return new Request(this);
    }

    String getKey() {
        return key;
    }
}
