/*
 * Takes a snapshot of device and app values into a map once, at construction, and hands out copies
 * of it. Callers can change what they receive without altering the snapshot.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The values of the device and the app that conditions can target.
 */
class DeviceInfo {
    private final Map<String, Object> properties = new HashMap<String, Object>();

    DeviceInfo(Context context) {
        this.properties.put("osVersion", Build.VERSION.RELEASE);
        this.properties.put("sdkInt", Integer.valueOf(Build.VERSION.SDK_INT));
        this.properties.put("model", Build.MODEL);
        this.properties.put("manufacturer", Build.MANUFACTURER);
        this.properties.put("locale", Locale.getDefault().toString());
        this.properties.put("packageName", context.getPackageName());
        this.properties.put("appVersion", AndroidUtils.getAppVersion(context));
    }

    /**
     * Each call returns a fresh HashMap. Values such as the locale stay as they were when this
     * object was made; they are not read again.
     */
    Map<String, Object> getProperties() {
        return new HashMap<String, Object>(this.properties);
    }
}
