package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Receives how a request to the server ended.
 */
interface RequestCallback<T> {
    /** The request was not sent: the network is off. */
    void onSkipped();

    /** The server's copy hasn't changed since the last answer. */
    void onNotModified();

    void onSuccess(T response, HttpURLConnection connection);

    /** The request failed; the connection is null if it never opened. */
    void onFailure(HttpURLConnection connection);
}
