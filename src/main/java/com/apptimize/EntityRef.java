/*
 * An immutable reference made of a key, a label and a ReflectedClass source. It is built only
 * through fromJson, because the constructor is private, and is written back to JSON through
 * EntityRefJson.
 */
package com.apptimize;

import org.json.JSONObject;

public class EntityRef {
    /**
     * JSON field names, used by fromJson as index 0 for the key, 1 for the label and 2 for the
     * nested source object.
     */
    final static String keyNames[] = new String[] {decode(""), decode(""), decode("")};
    public final String key;
    public final String label;
    public final ReflectedClass source;

    private EntityRef(ReflectedClass source, String label, String key) {
        this.source = source;
        this.label = label;
        this.key = key;
    }

    /**
     * Unmasks a literal by XOR-ing each character with a key that cycles through five values by
     * position, then interns the result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A missing field makes org.json throw a JSONException instead of producing a null.
     */
    public static EntityRef fromJson(JSONObject json) {
        return new EntityRef(new ReflectedClass(json.getJSONObject(keyNames[2])),
                json.getString(keyNames[1]), json.getString(keyNames[0]));
    }

    public JSONObject toJson() {
        return new EntityRefJson(this);
    }
}
