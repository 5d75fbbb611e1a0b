package com.apptimize;

import android.content.Context;
import java.util.concurrent.Executor;

/**
 * Setup's background init: the context and options it runs with, and the executor it runs on.
 */
class mx {
    static final Executor c = Dispatch.executor;
    final Context val$context;
    final boolean val$enableQALogs;

    mx(Context context, boolean enableQALogs) {
        this.val$context = context;
        this.val$enableQALogs = enableQALogs;
    }
}
