/*
 * Keeps at most one dashboard WebSocket connection for the message handler and moves its events
 * onto the lifecycle controller's executor. connect asks the request factory for a
 * SocketConnection whose listener is a wrapper from forCurrent, so callbacks from a connection
 * that was since dropped or replaced are ignored. The fields connection and open are shared
 * between caller threads and socket threads and are guarded by this object's monitor. reconnect
 * drops the connection and, after a pause on Dispatch.executor, tells the transport listener that
 * a reconnect is due.
 */
package com.apptimize;

import java.net.URI;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dashboard connection of the message handler: opens a socket connection to the pairing
 * endpoint, sends JSON messages, hands the JSON messages that arrive to the transport listener on
 * the store thread, and connects again after a pause when the connection fails.
 */
class SocketClient {
    static final String TAG = SocketClient.class.getSimpleName();
    /**
     * Pause before onReconnectDue fires: 5000 ms, that is 5 seconds.
     */
    private static final long RECONNECT_DELAY_MS = 5000L;

    private final String endpoint;
    private final RequestFactory requestFactory;
    private final TransportListener listener;
    private final LifecycleController lifecycle;
    /**
     * Null when no connection is held; isCurrent compares each callback's source against this
     * connection's listener.
     */
    private SocketConnection connection;
    /**
     * Set by handleOpen and cleared by disconnect and handleError; send writes only while it is
     * true.
     */
    private boolean open;

    SocketClient(String endpoint, RequestFactory requestFactory, TransportListener listener, LifecycleController lifecycle) {
        this.endpoint = endpoint;
        this.requestFactory = requestFactory;
        this.listener = listener;
        this.lifecycle = lifecycle;
    }

    String getEndpoint() {
        return this.endpoint;
    }

    synchronized boolean isConnected() {
        return this.open;
    }

    synchronized void connect() {
        // Calling connect again while a connection is held opens no second socket; connect works
        // again only after disconnect, handleError or a failed create sets this back to null.
        if (this.connection != null) {
            return;
        }
        try {
            // The transport listener's headers are read again on each connect. The wrapper passed
            // here becomes connection.listener, and that identity is what marks the connection as
            // current.
            this.connection = this.requestFactory.createConnection(URI.create(this.endpoint), forCurrent(new SocketListenerAdapter(this)), this.listener.getHeaders());
            // This only schedules the connection's work on an executor, so network failures arrive
            // later through onError rather than through this catch.
            this.connection.connect();
        } catch (RuntimeException e) {
            // Clearing the field lets a later connect call try again.
            this.connection = null;
            Logger.warn(TAG, e.toString(), e);
        }
    }

    // The callbacks of a connection, handed on only while it is the current one.
    private SocketListener forCurrent(final SocketListener adapter) {
        return new SocketListener() {
            @Override
            public void onOpen() {
                // The check and the forward run under the client's monitor, so a callback cannot
                // slip past while connect, disconnect or handleError swaps the connection.
                synchronized (SocketClient.this) {
                    if (isCurrent(this)) {
                        adapter.onOpen();
                    }
                }
            }

            @Override
            public void onText(String message) {
                synchronized (SocketClient.this) {
                    if (isCurrent(this)) {
                        adapter.onText(message);
                    }
                }
            }

            @Override
            public void onBinary(byte[] data) {
                synchronized (SocketClient.this) {
                    if (isCurrent(this)) {
                        adapter.onBinary(data);
                    }
                }
            }

            @Override
            public void onClose(int code, String reason) {
                synchronized (SocketClient.this) {
                    if (isCurrent(this)) {
                        adapter.onClose(code, reason);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                synchronized (SocketClient.this) {
                    if (isCurrent(this)) {
                        adapter.onError(error);
                    }
                }
            }
        };
    }

    private boolean isCurrent(SocketListener source) {
        // Compares by reference; after disconnect sets connection to null, every late callback
        // fails this check.
        return this.connection != null && this.connection.listener == source;
    }

    synchronized void disconnect() {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
        this.open = false;
    }

    // Drops the connection and asks the handler to connect again after a pause.
    void reconnect() {
        // reconnect is not synchronized itself; disconnect takes the lock for the teardown.
        disconnect();
        Dispatch.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(RECONNECT_DELAY_MS);
                } catch (InterruptedException e) {
                    // An interrupt during the pause cancels the reconnect notice.
                    return;
                }
                // Whether to connect again is left to the listener; nothing here calls connect.
                listener.onReconnectDue();
            }
        });
    }

    synchronized void send(JSONObject message) {
        // A message sent while the connection is not open is dropped, not queued.
        if (this.open) {
            this.connection.sendText(message.toString());
        }
    }

    void handleOpen() {
        synchronized (this) {
            this.open = true;
        }
        // The listener runs on the controller's executor, not on the socket's thread.
        this.lifecycle.getController().execute(new Runnable() {
            @Override
            public void run() {
                listener.onOpen();
            }
        });
    }

    void handleText(String text) {
        final JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            // Text that does not parse as a JSON object is logged and dropped.
            Logger.warn(TAG, text, e);
            return;
        }
        this.lifecycle.getController().execute(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(message);
            }
        });
    }

    void handleBinary(byte[] data) {
        // Binary payloads are decoded as UTF-8 and then handled exactly like text.
        handleText(new String(data, Charset.forName("UTF-8")));
    }

    // The server closed the connection: connect again later, if the handler still wants to.
    void handleClose(String reason) {
        reconnect();
    }

    synchronized void handleError(Exception error) {
        // The connection is forgotten without being closed here and without a reconnect being
        // scheduled; the next connect call starts a fresh connection.
        this.connection = null;
        this.open = false;
        Logger.warn(TAG, String.valueOf(error.getMessage()), error);
    }
}
