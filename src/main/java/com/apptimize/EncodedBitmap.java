package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * A screenshot as JPEG bytes, with the scale it was drawn at, the part of the scaled image it
 * holds, and whether that is the whole frame.
 */
class EncodedBitmap {
    static int debugFlag;

    final BitmapEncoder encoder;
    ByteArrayOutputStream stream;
    Rect cropRect;
    double scale;
    boolean fullFrame;

    EncodedBitmap(BitmapEncoder encoder) {
        this.encoder = encoder;
    }
}
