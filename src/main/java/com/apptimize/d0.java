package com.apptimize;

class d0 extends bv {

    final mx this$0;

    d0(mx outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        mc.a(mx.c, new dz(this));
    }
}
