package com.apptimize;

import android.content.Context;
import java.util.concurrent.Executor;

/**
 * Setup's background init: the context and options it runs with, and the executor it runs on.
 */
class SetupInit {
    static final Executor executor = Dispatch.executor;
    final Context context;
    final boolean enableQALogs;

    SetupInit(Context context, boolean enableQALogs) {
        this.context = context;
        this.enableQALogs = enableQALogs;
    }
}
