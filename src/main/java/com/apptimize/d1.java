package com.apptimize;

import android.app.Application;

class d1 extends BaseTask {

    final boolean val$enableQALogs;
    final du this$1;
    private static final String[] a;

    static {
        // String table; each entry is XOR-decoded with a repeating five-value key
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int p = 0; p < chars.length; p++) {
                int key;
                switch (p % 5) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[p] = (char) (chars[p] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        a = decoded;
    }

    d1(du outer, boolean enableQALogs) {
        this.this$1 = outer;
        this.val$enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        NativeCore.setCrashPath(Apptimize.j.getCachePath(this$1.this$0.val$context));
        if (!Apptimize.j.canRun()) {
            d.a(a[5]);
            Logger.warn(Apptimize.TAG, a[6]);
        } else if (!Apptimize.j.writeCacheFile(a[0]) || !NativeCore.init(this$1.this$0.val$context, Apptimize.c, this.val$enableQALogs, Apptimize.j.getStoragePath(this$1.this$0.val$context), Apptimize.j.getCachePath(this$1.this$0.val$context))) {
            String message = NativeCore.getError() != null ? a[2] + NativeCore.getError() + "" : "";
            d.a(a[1] + message);
            Logger.warn(Apptimize.TAG, a[4] + message + "");
        } else {
            d.a(a[3]);
        }
        ReflectionProbe.probeMethods();
        Apptimize.j.flushPending(Apptimize.c);
        NativeCore.start(Apptimize.c, this$1.this$0.val$context, Apptimize.j.getStoragePath(this$1.this$0.val$context), Apptimize.j.getCachePath(this$1.this$0.val$context));
        if (!NativeCore.isLoaded()) {
            Apptimize.c.getSettings().report(ErrorCode.NATIVE_UNAVAILABLE);
        }
        Apptimize.j.deleteCacheFile();
        Apptimize.C = this$1.this$0.val$context instanceof Application ? new EventCollector((Application) this$1.this$0.val$context) : null;
        if (Apptimize.C != null) {
            Apptimize.l = new ExperimentUpdater(Apptimize.C, Apptimize.c, Apptimize.j);
            Apptimize.m = new ExperimentLoader(Apptimize.C, Apptimize.c, Apptimize.j);
        }
        Apptimize.access$900(this$1.this$0.val$context);
    }
}
