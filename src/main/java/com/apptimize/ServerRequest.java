package com.apptimize;

import java.io.InputStream;

/**
 * A request to the server: its address, access token and body, and how its answer is read.
 */
abstract class ServerRequest<T> {
    final String name;
    final String url;
    final String accessToken;
    final String body;

    ServerRequest(String url, String accessToken, String body) {
        this.name = getClass().getSimpleName();
        this.url = url;
        this.accessToken = accessToken;
        this.body = body;
    }

    abstract T parseResponse(InputStream stream);
}
