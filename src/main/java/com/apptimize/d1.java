package com.apptimize;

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
        qk.b(Apptimize.j.a(this$1.this$0.val$context));
        if (!Apptimize.b()) {
            oq.b(a[5]);
            rh.a(Apptimize.b, a[6]);
        } else if (!Apptimize.j.a(a[0]) || !qk.a(this$1.this$0.val$context, Apptimize.c, this.val$enableQALogs, Apptimize.j.b(this$1.this$0.val$context), Apptimize.j.a(this$1.this$0.val$context))) {
            String message = qk.z() != null ? a[2] + qk.z() + "" : "";
            oq.b(a[1] + message);
            rh.a(Apptimize.b, a[4] + message + "");
        } else {
            oq.b(a[3]);
        }
        qk.y();
        Apptimize.j.a(Apptimize.c);
        qk.a(Apptimize.c, this$1.this$0.val$context, Apptimize.j.b(this$1.this$0.val$context), Apptimize.j.a(this$1.this$0.val$context));
        if (!qk.p()) {
            Apptimize.c.c().a(nh.s);
        }
        Apptimize.j.c();
        Apptimize.C = km.a(this$1.this$0.val$context);
        if (Apptimize.C != null) {
            Apptimize.l = new n1(Apptimize.C, Apptimize.c, Apptimize.j);
            Apptimize.m = new um(Apptimize.C, Apptimize.c, Apptimize.j);
        }
    }
}
