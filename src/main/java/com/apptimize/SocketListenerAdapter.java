/*
 * Forwards each SocketListener event to the matching handler on a SocketClient; on close, only the
 * reason string is passed on.
 */
package com.apptimize;

class SocketListenerAdapter implements SocketListener {

    final SocketClient client;

    SocketListenerAdapter(SocketClient client) {
        this.client = client;
    }

    @Override
    public void onOpen() {
        client.handleOpen();
    }

    @Override
    public void onText(String message) {
        client.handleText(message);
    }

    @Override
    public void onBinary(byte[] data) {
        client.handleBinary(data);
    }

    @Override
    public void onClose(int code, String reason) {
        client.handleClose(reason);
    }

    @Override
    public void onError(Exception error) {
        // The error is handed to the client before reconnect() is called, so the client sees the
        // failure first.
        client.handleError(error);
        client.reconnect();
    }

}
