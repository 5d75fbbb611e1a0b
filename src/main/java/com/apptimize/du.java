package com.apptimize;

/**
 * Runs the native and cache part of setup's init (d1) with the options it was started with.
 */
class du extends BaseTask {
    final mx this$0;

    du(mx outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        new d1(this, this.this$0.val$enableQALogs).run();
    }
}
