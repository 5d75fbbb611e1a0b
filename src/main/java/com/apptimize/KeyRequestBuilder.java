/*
 * Builder base for KeyRequest that adds a single key string, null until setKey is called. build()
 * passes the builder to KeyRequest.
 */
package com.apptimize;

public abstract class KeyRequestBuilder<T extends KeyRequestBuilder<T>> extends RequestBuilder<T, KeyRequest> {
    private String key;

    public KeyRequestBuilder(BuilderContext context) {
        super(context);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    @Override
    public KeyRequest build() {
        return new KeyRequest(this);
    }

    String getKey() {
        return key;
    }
}
