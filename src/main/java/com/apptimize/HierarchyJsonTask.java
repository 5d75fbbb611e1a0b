/*
 * Builds a JSON object with three entries, namely one decoded constant, the view hierarchy and the
 * listener's sessionId, and sends it through ImageListener.sendPayload. It then passes the same
 * activity, bitmap and hierarchy to handleScreenshot.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class encapsulating task for view hierarchy JSON.
 */
class HierarchyJsonTask extends BaseTask {

  /**
   * Indexes 0, 2 and 4 are payload keys, index 3 is the value stored under key 4, and index 1 is
   * the message logged when building the JSON fails.
   */
  private static final String[] strings = decode(new String[] { "", "", "", "", "" });

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String[] decode(String[] encoded) {
    int[] key = { 28, 105, 91, 123, 77 };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int index = 0;
      while (index < chars.length) {
        // The key repeats every five characters, so character 9 is XORed with key[4].
        chars[index] = (char) (chars[index] ^ key[index % 5]);
        index++;
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  final ImageListener imageListener;
  final Activity activity;
  final JSONArray viewHierarchy;
  final Bitmap shotBitmap;

  HierarchyJsonTask(ImageListener imageListener, JSONArray viewHierarchy, Activity activity,
                    Bitmap shotBitmap) {
    this.imageListener = imageListener;
    this.viewHierarchy = viewHierarchy;
    this.activity = activity;
    this.shotBitmap = shotBitmap;
  }

  @Override
  public void run() {
    try {
      // A new object is built on each run, so runs never share payload state.
      JSONObject payload = new JSONObject();
      payload.put(strings[4], strings[3]);
      payload.put(strings[0], viewHierarchy);
      payload.put(strings[2], imageListener.sessionId);

      ImageListener.sendPayload(imageListener, payload);
    } catch (JSONException exc) {
      Logger.error(ImageListener.TAG, strings[1]);
    }

    // Runs whether or not the payload was sent, with the same false flag as HierarchyCaptureTask.
    ImageListener.handleScreenshot(imageListener, activity, shotBitmap, viewHierarchy, false);
  }

}
