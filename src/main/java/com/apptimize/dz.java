package com.apptimize;

/**
 * The background half of setup's init: runs on mx's executor.
 */
class dz extends BaseTask {
    final d0 this$1;

    dz(d0 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        new du(this.this$1.this$0).run();
    }
}
