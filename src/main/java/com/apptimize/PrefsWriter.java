package com.apptimize;

import android.content.SharedPreferences;

/**
 * One change to the library's preferences, written through their editor.
 */
interface PrefsWriter {
    void write(SharedPreferences preferences, SharedPreferences.Editor editor);
}
