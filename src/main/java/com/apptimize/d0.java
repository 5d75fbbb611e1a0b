package com.apptimize;

class d0 extends BaseTask {

    final mx this$0;

    d0(mx outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        mx.c.execute(new dz(this));
    }
}
