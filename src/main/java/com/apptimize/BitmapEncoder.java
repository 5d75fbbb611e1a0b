/*
 * Turns a bitmap into JPEG bytes, together with the scale and region needed to map them back to
 * the original. Each path first scales the image so its longer side is about 700 pixels. It then
 * either compresses the whole scaled frame, or crops it to the bounds BoundsDetector finds and
 * compresses that. The result is an EncodedBitmap that carries the stream, the scale, the crop
 * rectangle and whether it is the full frame.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {
    private BoundsDetector detector = new BoundsDetector();

    /**
     * This factor brings the longer side to 700: for a 1080x1920 bitmap it is 700/1920 ≈ 0.3646,
     * and an image smaller than 700 is scaled up.
     */
    private double computeScale(Bitmap bitmap) {
        return 700.0D / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    private Bitmap scaleBitmap(Bitmap bitmap, double scale) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 1080 × 0.3646 ≈ 393.75 becomes
        // 394.
        int height = (int) (bitmap.getHeight() * scale + 0.5D);
        int width = (int) (bitmap.getWidth() * scale + 0.5D);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private EncodedBitmap buildEncoded(Bitmap bitmap, double scale, Rect cropRect, boolean fullFrame, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        EncodedBitmap encoded = new EncodedBitmap(this);
        encoded.stream = stream;
        encoded.cropRect = cropRect;
        encoded.scale = scale;
        encoded.fullFrame = fullFrame;
        return encoded;
    }

    public EncodedBitmap encode(Bitmap bitmap, boolean lowQuality) {
        int debugFlag = EncodedBitmap.debugFlag;
        double scale = this.computeScale(bitmap);
        int quality;
        if (lowQuality) {
            quality = 30;
        } else {
            quality = 80;
        }

        bitmap = this.scaleBitmap(bitmap, scale);
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        EncodedBitmap encoded = this.buildEncoded(bitmap, scale, bounds, true, quality);
        if (debugFlag != 0) {
            ++Callback.passCount;
        }

        return encoded;
    }

    public EncodedBitmap encodeCropped(Bitmap bitmap) {
        double scale = this.computeScale(bitmap);
        bitmap = this.scaleBitmap(bitmap, scale);
        // Bounds are in the scaled bitmap's coordinates; null means nothing was detected, and the
        // method then returns null instead of encoding.
        Rect bounds = this.detector.detectBounds(bitmap);
        EncodedBitmap encoded;
        if (bounds == null) {
            encoded = null;
        } else {
            bitmap = this.cropBitmap(bitmap, bounds);
            encoded = this.buildEncoded(bitmap, scale, bounds, false, 80);
        }

        return encoded;
    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect bounds) {
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        return Bitmap.createBitmap(bitmap, bounds.left, bounds.top, width, height);
    }
}
