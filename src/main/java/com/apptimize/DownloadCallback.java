package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hands each downloaded image to the image loader with the generation it was asked for in.
 */
class DownloadCallback {
    final ImageLoader loader;

    DownloadCallback(ImageLoader loader) {
        this.loader = loader;
    }

    void onDownloaded(URI uri, Bitmap bitmap, int generation) {
        loader.onBitmapLoaded(uri, bitmap, generation);
    }
}
