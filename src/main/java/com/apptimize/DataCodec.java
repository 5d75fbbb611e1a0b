package com.apptimize;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes the base64 payload of image data sent inline.
 */
final class DataCodec {
    private DataCodec() {
    }

    static byte[] decode(String data) throws IOException {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
