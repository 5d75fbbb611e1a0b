package com.apptimize;

import android.content.Context;

/**
 * The app that embeds the SDK, as it names itself to the server.
 */
public class AppInfo {
    final String identifier;

    public AppInfo(Context context) {
        this.identifier = context.getPackageName();
    }
}
