/*
 * Passes the stored activity and bitmap to ImageListener.handleScreenshot with a null hierarchy
 * and the flag true, while both hierarchy tasks pass a hierarchy and false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotTask extends BaseTask {

  final ImageListener imageListener;
  final Activity activity;
  final Bitmap shotBitmap;

  ScreenshotTask(ImageListener imageListener, Activity activity, Bitmap shotBitmap) {
    this.imageListener = imageListener;
    this.activity = activity;
    this.shotBitmap = shotBitmap;
  }

  @Override
  public void run() {
    ImageListener.handleScreenshot(imageListener, activity, shotBitmap, null, true);
  }

}
