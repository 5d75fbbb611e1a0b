/*
 * Drives the library's live pairing link end to end, with a loopback ServerSocket playing the
 * dashboard. accept() takes each client connection, reads its HTTP upgrade request, answers 101
 * and starts a reader thread that decodes every client frame into the shared frames queue as
 * "opcode:text". Tests read those frames in arrival order with next() or nextJson(), which idle
 * the Robolectric main looper while they wait so work posted there can run, and answer with send()
 * on the latest peer. pair() must run first so that setup points the pairing URL at this server's
 * port.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Pairing with a dashboard played by a WebSocket server on 127.0.0.1 in the test. With the hidden
 * (empty) strings every command and key is "": see the comments for what that leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Bound to port 0 so the system picks a free port, with a backlog of 1; the 15 second accept
     * timeout turns a missing connection into a failure instead of a hang.
     */
    private ServerSocket server;
    /**
     * The most recently accepted connection; send() writes here, so after a reconnect the server's
     * frames go to the new socket.
     */
    private Socket peer;
    /**
     * Filled by one reader thread per accepted connection, so frames from every connection share
     * one queue and must be consumed in order.
     */
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private ActivityController<Activity> activity;

    @Before
    public void pair() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(15000);
        // Apptimize.engine is cleared after any earlier init so that the setup below starts over
        // for this test, as the other test classes here also do.
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        // The pairing URL carries the server's chosen port, which is how the library's socket
        // reaches this test's accept().
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:9/")
                .setPairingUrl("ws://127.0.0.1:" + server.getLocalPort() + "/"));
        // This variable is the entry that the first test looks for in the variables payload.
        Apptimize.createVariable("color", "string", null, "red");
        // setup() takes the activity to resumed, the state the lifecycle test later pauses and
        // stops.
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void unpair() throws IOException {
        // Stopping the handler ends its connection, which the other tests see as an "8:" close
        // frame, before the server socket goes away.
        Apptimize.messageHandler.stop();
        server.close();
    }

    @Test
    public void setupConnectsWithItsIdsAndSendsTheVariables() throws Exception {
        // The upgrade request must carry the app key header exactly in this form, including its
        // CRLF ending.
        assertTrue(accept().contains("appKey: key\r\n"));
        // The variables' payload: its two hidden keys coincide, the array is kept.
        JSONArray variables = nextJson().getJSONArray("");
        boolean found = false;
        for (int i = 0; i < variables.length(); i++) {
            JSONObject variable = variables.getJSONObject(i);
            // The OR accumulates over every entry, so the test passes wherever the variable sits
            // in the array.
            found |= variable.getString("name").equals("color") && variable.getString("defaultValue").equals("red");
        }
        assertTrue(variables.toString(), found);
        assertTrue(Apptimize.messageHandler.isConnected());
    }

    @Test
    public void commandWithoutAKeyTakesTheFirstBranchAndRevertsToTheRemoteState() throws Exception {
        accept();
        next();
        // A fresh holder makes isRemoteActive() true, which the assert checks as the precondition
        // the command must undo.
        Apptimize.configStore.activeHolder = new SnapshotHolder(null, Apptimize.lifecycleController, false);
        assertTrue(Apptimize.configStore.isRemoteActive());
        // optString("") of {} is "", equal to the hidden strings[38]: DataStore.clear.
        send(0x1, "{}");
        // The command is handled off the test thread, so the state is polled up to 50 times at 100
        // ms, about 5 seconds in all.
        for (int i = 0; i < 50 && Apptimize.configStore.isRemoteActive(); i++) {
            Thread.sleep(100);
        }
        assertFalse(Apptimize.configStore.isRemoteActive());
    }

    @Test
    public void unmatchedCommandOrServerCloseReconnectsAfterAPause() throws Exception {
        accept();
        next();
        // 0x9 is a ping; the client must answer with a pong, opcode 10 (0xA), echoing the payload
        // "p".
        send(0x9, "p");
        assertEquals("10:p", next());
        // A command that names anything matches no hidden command: reconnect.
        send(0x1, "{\"\":\"other\"}");
        // The client answers with an empty close frame, opcode 8.
        assertEquals("8:", next());
        long closed = System.currentTimeMillis();
        accept();
        // The test requires that the reconnect come at least 4 seconds after the close.
        assertTrue(System.currentTimeMillis() - closed >= 4000);
        next();
        // A close frame from the server gets a close back and, after that, another connection.
        send(0x8, "");
        assertEquals("8:", next());
        accept();
        assertTrue(nextJson().has(""));
    }

    @Test
    public void appStopDisconnectsAndRestartConnects() throws Exception {
        accept();
        next();
        // Pausing and stopping the only activity closes the link; restarting it opens a new
        // connection that sends its payload again.
        activity.pause().stop();
        assertEquals("8:", next());
        activity.restart().start().resume();
        accept();
        assertTrue(nextJson().has(""));
    }

    @Test
    public void eventsKeysAndVariantBatchesAreFramed() throws Exception {
        accept();
        next();
        // Apptimize.track stops before the event sinks (ExperimentStore's reporter is null): the sink's call.
        new HostListenerBridge(Apptimize.messageHandler).onEvent("opened", EventData.ALWAYS_INCLUDED, Collections.<String, Object>singletonMap("plan", "gold"));
        assertEquals("gold", nextJson().getJSONObject("").getJSONObject("").getString("plan"));
        // Setting a custom attribute also produces a frame, whose payload holds an array.
        Apptimize.setUserAttribute(EventKind.CUSTOM, "plan", "gold");
        assertNotNull(nextJson().getJSONArray(""));
        // Only the hidden strings[27] command sends a batch; the batch itself:
        ReportRecord record = new ReportRecord(Priority.DEFAULT, Category.DEFAULT, 3L, "test", "key", 7L, "variant", Collections.<Config>emptyList(), false, 1, 0);
        Apptimize.messageHandler.sendBatch(Arrays.asList(record), null);
        JSONArray batch = nextJson().getJSONObject("").getJSONArray("");
        assertEquals(7L, batch.getJSONObject(0).getJSONObject("").getLong("variantId"));
    }

    @Test
    public void hierarchyAndScreenshotsAreFramed() throws Exception {
        accept();
        next();
        // What the dashboard's request for the views (hidden strings[28]) runs.
        Apptimize.taskRunner.getListener().onRequest(new JSONObject());
        // The hierarchy's keys coincide: the null session id, put last, leaves {}.
        assertEquals("1:{\"\":{}}", next());
        JSONObject shot = nextJson().getJSONObject("");
        assertEquals("screenshot", shot.getString("type"));
        // The length check only requires that the image be more than a trivial string.
        assertTrue(shot.getString("image").length() > 100);
        // The dashboard's preview commands (hidden strings[26]) answer with a screenshot alone.
        Apptimize.taskRunner.getListener().onCommand(new JSONObject());
        assertEquals("screenshot", nextJson().getJSONObject("").getString("type"));
    }

    @Test
    public void anOldConnectionNeitherOpensNorFailsTheNewOne() throws Exception {
        accept();
        next();
        // Stopping the shared handler leaves the server free for the connections that this test's
        // own handler makes.
        Apptimize.messageHandler.stop();
        assertEquals("8:", next());
        // A handler whose connections the test starts: the first is dropped while it connects.
        List<SocketConnection> made = new ArrayList<>();
        // The factory records each connection in creation order, and its connect() does nothing,
        // so the test decides when each connection actually runs, on its own thread.
        MessageHandler handler = new MessageHandler("key", "env", "id", "ws://127.0.0.1:" + server.getLocalPort() + "/", (uri, listener, headers) -> {
            made.add(new SocketConnection(uri, listener, headers) {
                @Override
                void connect() {
                }
            });
            return made.get(made.size() - 1);
        }, Apptimize.engine.getDataStore(), new ConnectionManager(Apptimize.lifecycleController), Apptimize.lifecycleController, false);
        // Connect, disconnect, connect: the first connection is dropped before it runs and the
        // second becomes current.
        handler.transport.connect();
        handler.transport.disconnect();
        handler.transport.connect();
        // The dropped connection's TCP connect ends: it closes its socket and never opens.
        new Thread(made.get(0)).start();
        Socket dropped = server.accept();
        dropped.setSoTimeout(15000);
        // read() returning -1 means end of stream: the dropped connection closed without sending a
        // handshake.
        assertEquals(-1, dropped.getInputStream().read());
        // The current connection completes the handshake and sends its payload as usual.
        new Thread(made.get(1)).start();
        accept();
        assertTrue(nextJson().has(""));
        // A late error from the dropped connection leaves the new one.
        made.get(0).listener.onError(new IOException());
        assertTrue(handler.isConnected());
        handler.stop();
        assertEquals("8:", next());
    }

    @Test
    public void framesAreMaskedWithTheLengthInTheirSize() throws Exception {
        // Null uri, listener and headers are enough here because only frame() is called.
        SocketConnection connection = new SocketConnection(null, null, null);
        // The three lengths hit the three size encodings: 125 fits the 7-bit length (2 + 4 mask
        // bytes = 6 extra), 126 needs a 16-bit length (8 extra), and 70000 exceeds 65535 and needs
        // a 64-bit length (14 extra, 70014 bytes).
        for (int length : new int[] {125, 126, 70000}) {
            byte[] payload = new byte[length];
            Arrays.fill(payload, (byte) 'a');
            byte[] frame = connection.frame(0x1, payload);
            assertEquals(length + (length < 126 ? 6 : length < 65536 ? 8 : 14), frame.length);
            // read() unmasks the payload, so getting the text back shows that the mask was applied
            // and sent correctly.
            assertEquals("1:" + new String(payload, StandardCharsets.UTF_8), read(new DataInputStream(new ByteArrayInputStream(frame))));
        }
    }

    // Accepts the library's socket and answers its handshake; returns the request.
    private String accept() throws IOException {
        // Blocks until the client connects, bounded by the server's 15 second timeout.
        peer = server.accept();
        final DataInputStream in = new DataInputStream(peer.getInputStream());
        StringBuilder head = new StringBuilder();
        // Reads the request a byte at a time up to the blank line that ends the headers; the body
        // of the socket is then left for frames.
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.read());
        }
        // A bare 101 status line and a blank line make up the whole answer.
        peer.getOutputStream().write("HTTP/1.1 101 Switching Protocols\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        // The reader runs until read() throws, which happens when the stream ends or the socket
        // closes; each connection gets its own thread.
        new Thread(() -> {
            try {
                while (true) {
                    frames.add(read(in));
                }
            } catch (IOException e) {
                // the socket closed
            }
        }).start();
        return head.toString();
    }

    private JSONObject nextJson() throws Exception {
        String frame = next();
        // The frame is the assertion message, so a non-text frame shows up in the failure output.
        assertTrue(frame, frame.startsWith("1:"));
        return new JSONObject(frame.substring(2));
    }

    // The next frame as "opcode:text"; the main looper runs meanwhile.
    private String next() throws InterruptedException {
        // Up to 150 rounds of 100 ms, about 15 seconds, idling the main looper each round so that
        // callbacks posted there can produce frames.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String frame = frames.poll(100, TimeUnit.MILLISECONDS);
            if (frame != null) {
                return frame;
            }
        }
        throw new AssertionError("no frame");
    }

    private static String read(DataInputStream in) throws IOException {
        // Keeps the low 4 bits as the opcode and drops the FIN and reserved bits.
        int opcode = in.readUnsignedByte() & 0x0F;
        // The mask bit is dropped; 126 means a 2-byte unsigned length follows and 127 an 8-byte
        // length.
        long length = in.readUnsignedByte() & 0x7F;
        if (length == 126) {
            length = in.readUnsignedShort();
        } else if (length == 127) {
            length = in.readLong();
        }
        // The 4 mask bytes are read unconditionally, so this reader expects client frames, which
        // are masked.
        byte[] mask = new byte[4];
        in.readFully(mask);
        byte[] data = new byte[(int) length];
        in.readFully(data);
        for (int i = 0; i < data.length; i++) {
            // Each byte is XORed with the mask byte at its index modulo 4.
            data[i] ^= mask[i % 4];
        }
        return opcode + ":" + new String(data, StandardCharsets.UTF_8);
    }

    private void send(int opcode, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        OutputStream out = peer.getOutputStream();
        // FIN bit plus opcode, then a single length byte with the mask bit clear, so this encoding
        // only holds for payloads of up to 125 bytes, as every payload here is.
        out.write(new byte[] {(byte) (0x80 | opcode), (byte) data.length});
        out.write(data);
    }
}
