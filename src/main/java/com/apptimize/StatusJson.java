/*
 * JSON object that is pre-filled at construction with four fixed integer entries. A JSONException
 * from a put is logged rather than thrown.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class StatusJson extends JSONObject {
    /**
     * Five names: four are keys filled in by the constructor, and index 1 is the error message
     * logged on failure.
     */
    final private static String[] keyNames = new String[] {decode(""), decode(""), decode(""), decode(""), decode("")};

    StatusJson() {
        super();
        try {
            // The puts run in order; if one throws, the later ones are skipped and the object
            // keeps only the earlier entries.
            put(keyNames[2], 0);
            put(keyNames[4], 1);
            put(keyNames[3], 3);
            put(keyNames[0], 5);
        } catch (JSONException e) {
            Logger.error(MessageHandler.logTag, keyNames[1], e);
        }
    }

    /**
     * Uses the same cycling five-key XOR unmasking as elsewhere, with this class's own keys.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
