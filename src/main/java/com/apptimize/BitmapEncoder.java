package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {
    private BoundsDetector detector = new BoundsDetector();

    private double computeScale(Bitmap bitmap) {
        double scale = 700.0D / (double) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return scale;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, double scale) {
        int height = (int) ((double) bitmap.getHeight() * scale + 0.5D);
        int width = (int) ((double) bitmap.getWidth() * scale + 0.5D);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return scaled;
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
        Bitmap cropped = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, width, height);
        return cropped;
    }
}
