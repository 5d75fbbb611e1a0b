/*
 * Reads one property from a view and stores the result in the ViewNode's valueMap, keyed by the
 * descriptor. A failed read is logged at debug level, with the property name appended to the
 * message.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class PropertyValueTask extends BaseTask {

  /**
   * Index 0 is the message for an unsupported type and index 1 the message for a JSON failure.
   */
  private static final String[] logMessages = decode(new String[] { "", "" });

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String[] decode(String[] encoded) {
    int[] key = { 45, 57, 99, 57, 63 };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int index = 0;
      while (index < chars.length) {
        // The key repeats every five characters, so character 10 is XORed with key[0].
        chars[index] = (char) (chars[index] ^ key[index % 5]);
        index++;
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  final ViewNode viewNode;
  final PropertyDescriptor property;
  final View view;

  PropertyValueTask(ViewNode viewNode, PropertyDescriptor property, View view) {
    this.viewNode = viewNode;
    this.property = property;
    this.view = view;
  }

  @Override
  public void run() {
    try {
      // read runs before put, so when read throws, the map is left unchanged and any earlier value
      // for this property stays in place.
      viewNode.valueMap.put(property, property.read(view));
    } catch (JSONException exc) {
      Logger.debug(ViewNode.TAG, logMessages[1] + property.getName(), exc);
    } catch (UnsupportedTypeException exc) {
      Logger.debug(ViewNode.TAG, logMessages[0] + property.getName(), exc);
    }
  }
}
