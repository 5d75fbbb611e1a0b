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

public class d {

    static final String k = d.class.getSimpleName();
    private static LifecycleController e = null;
    private static Context i = null;
    private static ConfigStore h = null;
    private static TaskRunner b = null;
    static boolean c = false;
    private static boolean f = false;
    static long l = 0;
    private static Timer g = null;
    private static OutputStreamWriter d = null;
    private static int j = 0;
    private static int a = 0;
    private static final String[] m;

    static {
        // String table; each entry is XOR-decoded with a repeating five-value key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int p = 0; p < chars.length; p++) {
                int key;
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
            decoded[n] = new String(chars).intern();
        }
        m = decoded;
    }

    public static void a(LifecycleController sdkState, Context context, ConfigStore configStore, TaskRunner taskRunner) {
        if (lm.q) {
            e = sdkState;
            i = context;
            h = configStore;
            b = taskRunner;
            if (g == null) {
                g = new Timer();
                g.schedule(new rt(), 1000L, 1000L);
            }
        }
    }

    public static void a() {
        c = true;
    }

    public static synchronized void c() {
        a(m[0]);
        c = false;
        if (d != null) {
            try {
                d.close();
            } catch (IOException e) {

            } finally {
                d = null;
            }
        }
    }

    public static void b() {
        l = 0;
    }

    public static void d() {
        if (lm.q && c) {
            Log.i(k, m[2]);
            if (!f) {
                SessionInfo info = h.getSnapshot();
                if (info != null) {
                    try {
                        a(m[1], info.toJson());
                        f = true;
                    } catch (JSONException e) {

                    }
                }
            }
            LocalState userInfo = h.getState();
            if (userInfo != null) {
                a(m[3], userInfo.getEnabledKeys());
            }
            b.postDeferredUpdate();
        }
    }

    public static void a(String message, Object item) {
        a(message, item, null, null);
    }

    public static void a(String message, Object item, Object event, Object[] args) {
        if (lm.q && c) {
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
                a("", json);
            } catch (JSONException e) {
                a("", new JSONObject());
            }
        }
    }

    public static void b(String message, Object item) {
        b(message, item, null, null);
    }

    public static void b(String message, Object item, Object event, Object[] args) {
        if (lm.q && c) {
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
                a("", json);
            } catch (JSONException e) {
                a("", new JSONObject());
            }
        }
    }

    public static void a(String message) {
        if (lm.q && c) {
            try {
                a("", new JSONObject().put(m[5], message).put(m[4], Arrays.toString(Thread.currentThread().getStackTrace())));
            } catch (JSONException e) {
                a("", new JSONObject());
            }
        }
    }

    public static void a(String message, List<ja> item) {
        if (lm.q && c) {
            try {
                JSONArray array = new JSONArray();
                for (ja entry : item) {
                    array.put(entry.a());
                }
                a("", new JSONObject().put(m[25], message).put(m[26], Arrays.toString(Thread.currentThread().getStackTrace())).put(m[24], array));
            } catch (JSONException e) {
                a("", new JSONObject());
            }
        }
    }

    public static synchronized void a(String type, JSONObject json) {
        if (lm.q && c && i != null) {
            String tag = "" + type + a + "" + j + "";
            if (d == null) {
                try {
                    Logger.info(k, m[19] + i.getFilesDir().getAbsolutePath());
                    File localFile = new File(i.getFilesDir().getAbsolutePath(), m[21]);
                    d = new OutputStreamWriter(new FileOutputStream(localFile, true), m[18]);
                    System.out.println(m[23] + d + m[15] + localFile);
                    a = e.getDevice().getCount();
                    a(m[13] + a);
                } catch (Exception e) {
                    Logger.error(k, m[17], e);
                }
            }
            if (d != null) {
                try {
                    String[] fields = json.toString(4).split(m[14]);
                    for (int i = 0; i < fields.length; i++) {
                        String text = "" + type + a + "" + j + m[22] + fields[i];
                        j++;
                        if (d != null) {
                            try {
                                d.write(text + "\n");
                            } catch (Exception e) {

                            }
                        }
                    }
                    try {
                        d.flush();
                    } catch (Exception e) {

                    }
                } catch (JSONException e) {
                    Logger.error(k, m[20] + type + m[16] + json, e);
                }
            }
            if (type.startsWith("")) {
                f = true;
            }
            if (!type.startsWith("")) {
                b();
            }
        }
    }
}
