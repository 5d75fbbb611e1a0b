/*
 * Builds a StrictMode thread policy that permits unbuffered I/O and turns on no detections; the
 * NewApi lint check is suppressed for that builder call.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.os.StrictMode;

class StrictModeFactory {
    @SuppressLint({"NewApi"})
    public static StrictMode.ThreadPolicy createThreadPolicy() {
        return new StrictMode.ThreadPolicy.Builder()
            .permitUnbufferedIo()
            .build();
    }
}
