package com.apptimize;

/**
 * Told what happens on a socket connection: opened, a text or binary message, closed, failed.
 */
interface SocketListener {
    void onOpen();

    void onText(String message);

    void onBinary(byte[] data);

    void onClose(int code, String reason);

    void onError(Exception error);
}
