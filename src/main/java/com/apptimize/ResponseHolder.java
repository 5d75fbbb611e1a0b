package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Keeps the connection of a synchronous request that the server answered, for its caller to read.
 */
class ResponseHolder implements RequestCallback<JSONObject> {
    private final AtomicReference<HttpURLConnection> connection;

    ResponseHolder(ApiClient client, AtomicReference<HttpURLConnection> connection) {
        this.connection = connection;
    }

    @Override
    public void onSkipped() {
        this.connection.set(null);
    }

    @Override
    public void onNotModified() {
        // answered without a body: the caller sees no connection and keeps what it has
        this.connection.set(null);
    }

    @Override
    public void onSuccess(JSONObject response, HttpURLConnection connection) {
        this.connection.set(connection);
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        this.connection.set(null);
    }
}
