/*
 * Builder base for IndexedRequest that adds an int priority, which stays 0 until setPriority is
 * called. build() passes the builder to the IndexedRequest constructor.
 */
package com.apptimize;

public abstract class IndexedRequestBuilder<T extends IndexedRequestBuilder<T>> extends RequestBuilder<T, IndexedRequest> {
    private int priority;

    public IndexedRequestBuilder(BuilderContext context) {
        super(context);
    }

    public T setPriority(int priority) {
        this.priority = priority;
        return self();
    }

    @Override
    public IndexedRequest build() {
        return new IndexedRequest(this);
    }

    int getPriority() {
        return priority;
    }
}
