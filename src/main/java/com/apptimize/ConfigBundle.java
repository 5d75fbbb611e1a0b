/*
 * Holds an immutable list of DataItem variants with a title and a description. fromJson builds it
 * from a JSON object, and toJson turns it back into JSON through ConfigBundleJson. The JSON keys
 * come from the static STRINGS table, which is filled once when the class loads.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBundle {
    public final List<DataItem> variants;
    public final String title;
    public final String description;
    static final String[] STRINGS;

    // Decodes the string table (XOR with a repeating five-value key).
    static {
        String[] encoded = {"", "", ""};
        int[] key = {109, 75, 75, 7, 80};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                chars[position] = (char) (chars[position] ^ key[position % 5]);
                position++;
            }
            // Interning makes equal decoded strings share one instance.
            STRINGS[index] = new String(chars).intern();
        }
    }

    private ConfigBundle(List<DataItem> variants, String title, String description) {
        // The wrapper is a read-only view, so it blocks changes made through this object, but
        // changes to the caller's list still show through.
        this.variants = Collections.unmodifiableList(variants);
        this.title = title;
        this.description = description;
    }

    public static ConfigBundle fromJson(JSONObject json) throws JSONException {
        // STRINGS[0], STRINGS[1] and STRINGS[2] select the variant array, title and description in
        // that order; a missing key makes the call throw JSONException.
        return new ConfigBundle(DataItem.fromJson(json.getJSONArray(STRINGS[0])), json.getString(STRINGS[1]), json.getString(STRINGS[2]));
    }

    public JSONObject toJson() throws JSONException {
        return new ConfigBundleJson(this);
    }
}
