/*
 * Appends a QA trace to a file in the app's files directory, but only while QaTraceFlag.enabled is
 * set and start has been called. init keeps the controller, context, config store and task runner,
 * and starts a timer whose task calls writeState. The log methods turn their arguments into one
 * JSON object and hand it to write. write opens the file on first use and writes the object as
 * prefixed lines. init must run before any trace reaches the file, since write does nothing
 * without the context it sets.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaTraceLog {

    static final String TAG = QaTraceLog.class.getSimpleName();
    /**
     * These four are set only by init, and only when the flag is already on; write skips
     * everything while context is null.
     */
    private static LifecycleController controller = null;
    private static Context context = null;
    private static ConfigStore configStore = null;
    private static TaskRunner taskRunner = null;
    /**
     * Set by start and cleared by close; every logging method and write return without effect
     * while it is false.
     */
    static boolean started = false;
    /**
     * Once set, writeState stops writing the session snapshot; nothing in this class clears it
     * again.
     */
    private static boolean snapshotWritten = false;
    static long mark = 0;
    /**
     * Created by the first enabled init; later calls keep the running timer.
     */
    private static Timer timer = null;
    /**
     * Opened lazily by write and reset to null by close, so the first write after a new start
     * opens the file again.
     */
    private static OutputStreamWriter writer = null;
    /**
     * Counts every line written during the run; close doesn't reset it, so the numbers keep rising
     * across reopenings.
     */
    private static int lineCount = 0;
    private static int startCount = 0;
    /**
     * Filled once by the static block; methods pick their strings from it by index.
     */
    private static final String[] m;

    static {
        // String table; each entry is XOR-decoded with a repeating five-value key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // A new array of the same length, so every decoded entry keeps the index of its encoded
        // one.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int p = 0; p < chars.length; p++) {
                int key;
                // The key depends on the position modulo 5: positions 0, 5, 10 use 29, positions
                // 1, 6, 11 use 82, and so on.
                switch (p % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 82;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[p] = (char) (chars[p] ^ key);
            }
            // Interned, so equal strings share one instance.
            decoded[n] = new String(chars).intern();
        }
        m = decoded;
    }

    /**
     * A second call replaces the four references but leaves the existing timer running.
     */
    public static void init(LifecycleController controller, Context context, ConfigStore configStore, TaskRunner taskRunner) {
        if (QaTraceFlag.enabled) {
            QaTraceLog.controller = controller;
            QaTraceLog.context = context;
            QaTraceLog.configStore = configStore;
            QaTraceLog.taskRunner = taskRunner;
            if (timer == null) {
                timer = new Timer();
                // First run comes 1000 ms after scheduling, then one every 1000 ms on the timer's
                // own thread.
                timer.schedule(new QaTraceTimerTask(), 1000L, 1000L);
            }
        }
    }

    public static void start() {
        started = true;
    }

    /**
     * Logs its message before clearing started, because logMessage drops everything once started
     * is false.
     */
    public static synchronized void close() {
        logMessage(m[0]);
        started = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {

            } finally {
                // Cleared in finally, so the next write opens a new writer even if closing failed.
                writer = null;
            }
        }
    }

    public static void clearMark() {
        mark = 0;
    }

    /**
     * Each tick writes the snapshot until one write succeeds, logs the local state's enabled keys,
     * then has the task runner post a deferred update.
     */
    public static void writeState() {
        if (QaTraceFlag.enabled && started) {
            Log.i(TAG, m[2]);
            if (!snapshotWritten) {
                SessionInfo info = configStore.getSnapshot();
                if (info != null) {
                    try {
                        // snapshotWritten is set only when toJson didn't throw, so a failed
                        // conversion is tried again on the next tick.
                        write(m[1], info.toJson());
                        snapshotWritten = true;
                    } catch (JSONException e) {

                    }
                }
            }
            LocalState userInfo = configStore.getState();
            if (userInfo != null) {
                log(m[3], userInfo.getEnabledKeys());
            }
            taskRunner.postDeferredUpdate();
        }
    }

    public static void log(String message, Object item) {
        log(message, item, null, null);
    }

    /**
     * Puts the item's string under the message key, a null item taking a table entry instead. Each
     * non-null argument goes under its index, so args {a, null, c} give keys 0 and 2. Items whose
     * string contains either of two table entries are dropped.
     */
    public static void log(String message, Object item, Object event, Object[] args) {
        if (QaTraceFlag.enabled && started) {
            String toString = item == null ? m[8] : item.toString();
            if (toString.contains(m[7])) {
                return;
            }
            if (toString.contains(m[6])) {
                return;
            }
            try {
                JSONObject json = new JSONObject().put(message, toString);
                if (event != null) {
                    json.put("", event.toString());
                }
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] != null) {
                            json.put("" + i, args[i].toString());
                        }
                    }
                }
                write("", json);
            } catch (JSONException e) {
                // If building the object fails, an empty object is written in its place.
                write("", new JSONObject());
            }
        }
    }

    public static void logTraced(String message, Object item) {
        logTraced(message, item, null, null);
    }

    /**
     * Works like log but also records the current thread's stack trace, as a string, under a table
     * key.
     */
    public static void logTraced(String message, Object item, Object event, Object[] args) {
        if (QaTraceFlag.enabled && started) {
            String toString = item == null ? m[9] : item.toString();
            if (toString.contains(m[12])) {
                return;
            }
            if (toString.contains(m[11])) {
                return;
            }
            try {
                JSONObject json = new JSONObject().put(message, toString).put(m[10], Arrays.toString(Thread.currentThread().getStackTrace()));
                if (event != null) {
                    json.put("", event.toString());
                }
                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] != null) {
                            json.put("" + i, args[i].toString());
                        }
                    }
                }
                write("", json);
            } catch (JSONException e) {
                write("", new JSONObject());
            }
        }
    }

    public static void logMessage(String message) {
        if (QaTraceFlag.enabled && started) {
            try {
                write("", new JSONObject().put(m[5], message).put(m[4], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch (JSONException e) {
                write("", new JSONObject());
            }
        }
    }

    /**
     * item must not be null; each entry's toJson goes into one array, written along with the stack
     * trace.
     */
    public static void logEntries(String message, List<TraceEntry> item) {
        if (QaTraceFlag.enabled && started) {
            try {
                JSONArray array = new JSONArray();
                for (TraceEntry entry : item) {
                    array.put(entry.toJson());
                }
                write("", new JSONObject().put(m[25], message).put(m[26], Arrays.toString(Thread.currentThread().getStackTrace())).put(m[24], array));
            } catch (JSONException e) {
                write("", new JSONObject());
            }
        }
    }

    /**
     * Synchronized with close, so a line can't be written to a writer that close is closing.
     */
    public static synchronized void write(String type, JSONObject json) {
        if (QaTraceFlag.enabled && started && context != null) {
            if (writer == null) {
                try {
                    Logger.info(TAG, m[19] + context.getFilesDir().getAbsolutePath());
                    File localFile = new File(context.getFilesDir().getAbsolutePath(), m[21]);
                    // Opened in append mode, so lines from earlier runs stay in the file.
                    writer = new OutputStreamWriter(new FileOutputStream(localFile, true), m[18]);
                    System.out.println(m[23] + writer + m[15] + localFile);
                    startCount = controller.getController().getCount();
                    // This call re-enters write while writer is already set, so its line lands
                    // before the object being written.
                    logMessage(m[13] + startCount);
                } catch (Exception e) {
                    // If the file can't be opened, writer stays null, the object is dropped, and
                    // the next write tries again.
                    Logger.error(TAG, m[17], e);
                }
            }
            if (writer != null) {
                try {
                    // Pretty-prints with indent 4 and splits on a table entry. Each piece gets its
                    // own prefix of type, startCount and lineCount, so with startCount 3 and
                    // lineCount 10 two pieces carry 3 and 10, then 3 and 11.
                    String[] fields = json.toString(4).split(m[14]);
                    for (int i = 0; i < fields.length; i++) {
                        String text = "" + type + startCount + "" + lineCount + m[22] + fields[i];
                        lineCount++;
                        if (writer != null) {
                            try {
                                writer.write(text + "\n");
                            } catch (Exception e) {

                            }
                        }
                    }
                    try {
                        // Flushed once per object, so the file holds every finished object even if
                        // close never runs.
                        writer.flush();
                    } catch (Exception e) {

                    }
                } catch (JSONException e) {
                    Logger.error(TAG, m[20] + type + m[16] + json, e);
                }
            }
            if (type.startsWith("")) {
                snapshotWritten = true;
            }
            if (!type.startsWith("")) {
                clearMark();
            }
        }
    }
}
