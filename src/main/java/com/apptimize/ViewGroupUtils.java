package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

// Calls ViewGroup methods that may be newer than the minimum API level.
class ViewGroupUtils {
    @SuppressLint("NewApi")
    public static boolean isClipChildren(ViewGroup parent) {
        return parent.getClipChildren();
    }
}
