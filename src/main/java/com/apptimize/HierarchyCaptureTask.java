/*
 * Passes the stored activity, bitmap and view hierarchy to ImageListener.handleScreenshot with the
 * last flag false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class HierarchyCaptureTask extends BaseTask {

  final ImageListener imageListener;
  final Activity activity;
  final JSONArray viewHierarchy;
  final Bitmap shotBitmap;

  /**
   * This constructor takes the bitmap before the hierarchy, which is the reverse of
   * HierarchyJsonTask's constructor, so arguments must be ordered for each class separately.
   */
  HierarchyCaptureTask(ImageListener imageListener, Activity activity,
                       Bitmap shotBitmap, JSONArray viewHierarchy) {
    this.imageListener = imageListener;
    this.activity = activity;
    this.shotBitmap = shotBitmap;
    this.viewHierarchy = viewHierarchy;
  }

  @Override
  public void run() {
    ImageListener.handleScreenshot(imageListener, activity, shotBitmap, viewHierarchy, false);
  }

}
