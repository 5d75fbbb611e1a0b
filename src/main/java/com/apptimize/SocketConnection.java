/*
 * Speaks the client side of the WebSocket protocol over a plain or TLS socket. connect runs run on
 * Dispatch.executor, which opens the socket, sends the upgrade request, checks for a 101 status
 * and reports onOpen. It then reads frames in a loop and reports them until a close frame or an
 * I/O error arrives. Outgoing text, pong and close frames get a fresh random mask and are queued
 * as FrameWriteTask on Dispatch.LISTENERS. close also queues a CloseConnectionTask, and lock
 * guards socket and the handshake write.
 */
package com.apptimize;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * One WebSocket connection (RFC 6455) to the dashboard: the opening handshake with the given
 * headers, a reader thread that hands text, binary and close frames to the listener and answers
 * pings, and masked client frames written one at a time by FrameWriteTask.
 */
class SocketConnection implements Runnable {
    static final String TAG = SocketConnection.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int OP_TEXT = 0x1;
    private static final int OP_BINARY = 0x2;
    private static final int OP_CLOSE = 0x8;
    private static final int OP_PING = 0x9;
    private static final int OP_PONG = 0xA;

    /**
     * Package-visible, like socket, so other classes in the package can synchronize on the same
     * monitor.
     */
    final Object lock = new Object();
    volatile Socket socket;
    final SocketListener listener;
    private final URI uri;
    private final List<Pair<String, String>> headers;
    private final SecureRandom random = new SecureRandom();
    /**
     * Written by close on a caller's thread and read by the reader thread in run, hence volatile.
     */
    private volatile boolean closed;

    SocketConnection(URI uri, SocketListener listener, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;
    }

    void connect() {
        Dispatch.executor.execute(this);
    }

    void sendText(String text) {
        write(OP_TEXT, text.getBytes(UTF8));
    }

    void close() {
        // The flag is set before anything is queued, so that if run has not stored its socket yet,
        // run closes that socket itself.
        this.closed = true;
        write(OP_CLOSE, new byte[0]);
        Dispatch.LISTENERS.execute(new CloseConnectionTask(this));
    }

    private void write(int opcode, byte[] payload) {
        Dispatch.LISTENERS.execute(new FrameWriteTask(this, frame(opcode, payload)));
    }

    // A final frame with the given opcode, masked as a client's frames must be.
    byte[] frame(int opcode, byte[] payload) {
        // Adds 14 bytes of headroom, the largest header: 2 fixed bytes, 8 length bytes and 4 mask
        // bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 14);
        // 0x80 is the FIN bit, so every frame sent here is whole; a text frame starts with 0x81.
        out.write(0x80 | opcode);
        int length = payload.length;
        // The second byte's 0x80 is the mask bit. For example, 100 bytes give 0xE4; 300 bytes give
        // 0xFE, 0x01, 0x2C; 70000 bytes give 0xFF followed by 8 big-endian length bytes.
        if (length < 126) {
            out.write(0x80 | length);
        } else if (length < 65536) {
            out.write(0x80 | 126);
            // ByteArrayOutputStream.write keeps only the low 8 bits, so these two calls write the
            // high byte and then the low byte.
            out.write(length >>> 8);
            out.write(length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) length >>> shift));
            }
        }
        byte[] mask = new byte[4];
        this.random.nextBytes(mask);
        out.write(mask, 0, 4);
        for (int i = 0; i < length; i++) {
            // Byte i is XORed with mask byte i mod 4.
            out.write(payload[i] ^ mask[i % 4]);
        }
        return out.toByteArray();
    }

    @Override
    public void run() {
        Socket opened = null;
        try {
            // Any scheme other than wss gets a plain socket.
            boolean secure = "wss".equals(this.uri.getScheme());
            // With no port in the URI, the default is 443 for wss and 80 otherwise.
            int port = this.uri.getPort() != -1 ? this.uri.getPort() : (secure ? 443 : 80);
            opened = secure ? SSLSocketFactory.getDefault().createSocket(this.uri.getHost(), port) : new Socket(this.uri.getHost(), port);
            synchronized (this.lock) {
                this.socket = opened;
            }
            // Closed while it connected, CloseConnectionTask found no socket: close it here.
            if (this.closed) {
                opened.close();
            }
            // If the socket was just closed above, the handshake throws an IOException on a closed
            // socket, and the catch below keeps that quiet.
            handshake(opened, port);
            // onOpen is reported only after a 101 status line and the whole response header have
            // been read.
            this.listener.onOpen();
            readFrames(new DataInputStream(opened.getInputStream()));
        } catch (IOException e) {
            // A socket that this side closed ends quietly: its client may have connected anew.
            if (opened == null || !opened.isClosed()) {
                closeQuietly();
                this.listener.onError(e);
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as a URI without a host, are always reported, even after
            // close.
            closeQuietly();
            this.listener.onError(e);
        }
    }

    private void handshake(Socket opened, int port) throws IOException {
        byte[] nonce = new byte[16];
        this.random.nextBytes(nonce);
        // An empty path becomes "/", and the raw query is appended unchanged.
        String path = this.uri.getRawPath() == null || this.uri.getRawPath().isEmpty() ? "/" : this.uri.getRawPath();
        if (this.uri.getRawQuery() != null) {
            path += "?" + this.uri.getRawQuery();
        }
        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\n");
        // Host always carries the port, even the default one.
        request.append("Host: ").append(this.uri.getHost()).append(':').append(port).append("\r\n");
        request.append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
        request.append("Sec-WebSocket-Key: ").append(Base64.encodeToString(nonce, Base64.NO_WRAP)).append("\r\n");
        request.append("Sec-WebSocket-Version: 13\r\n");
        for (Pair<String, String> header : this.headers) {
            // A header whose value is null is left out.
            if (header.second != null) {
                request.append(header.first).append(": ").append(header.second).append("\r\n");
            }
        }
        request.append("\r\n");
        OutputStream out = opened.getOutputStream();
        synchronized (this.lock) {
            out.write(request.toString().getBytes(UTF8));
            out.flush();
        }
        InputStream in = opened.getInputStream();
        String status = readLine(in);
        // Any status other than 101, including end of stream before a status line, fails with the
        // status line as the message; that message is null at end of stream.
        if (status == null || !status.startsWith("HTTP/1.1 101")) {
            throw new IOException(status);
        }
        String line = readLine(in);
        // The response headers are skipped up to the blank line without being checked.
        while (line != null && !line.isEmpty()) {
            line = readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads one byte at a time, so no frame bytes after the header are buffered away from
        // readFrames.
        int c = in.read();
        while (c != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
            c = in.read();
        }
        // Returns null only at end of stream when nothing was read; carriage returns are dropped,
        // and a last line with no newline is still returned.
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), UTF8);
    }

    private void readFrames(DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = 0;
        while (true) {
            // At end of stream readUnsignedByte throws EOFException, which ends the loop through
            // the IOException handling in run.
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            boolean fin = (first & 0x80) != 0;
            int opcode = first & 0x0F;
            // 126 means the next 2 bytes hold the length and 127 means the next 8 bytes do; a
            // smaller value is the length itself.
            long length = second & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            // A mask from the server is applied when its bit is set.
            if ((second & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            if (opcode == OP_CLOSE) {
                // The close code is the first two payload bytes, big-endian, and defaults to 1005
                // when they are absent; the rest of the payload is the UTF-8 reason.
                int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, UTF8) : "";
                // close answers with a close frame and closes the socket; return then ends the
                // reader thread.
                close();
                this.listener.onClose(code, reason);
                return;
            } else if (opcode == OP_PING) {
                // A pong echoes the ping's payload.
                write(OP_PONG, payload);
            } else if (opcode != OP_PONG) {
                // Opcode 0 is a continuation and is appended to the message begun by the last
                // nonzero opcode; a new data opcode discards any partial message.
                if (opcode != 0) {
                    messageOpcode = opcode;
                    message.reset();
                }
                message.write(payload);
                if (fin) {
                    // Messages with any other data opcode are assembled and then discarded.
                    if (messageOpcode == OP_TEXT) {
                        this.listener.onText(new String(message.toByteArray(), UTF8));
                    } else if (messageOpcode == OP_BINARY) {
                        this.listener.onBinary(message.toByteArray());
                    }
                    message.reset();
                }
            }
        }
    }

    private void closeQuietly() {
        synchronized (this.lock) {
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException ignored) {
                    // already failed: the listener is told of the first error
                }
                // Clearing the field makes a second call do nothing.
                this.socket = null;
            }
        }
    }
}
