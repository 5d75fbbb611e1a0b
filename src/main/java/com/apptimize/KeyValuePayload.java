/*
 * Produces a JSON payload with one fixed key/value pair, both read from a static string table that
 * is decoded when the class loads; toJson builds a new object on every call.
 */
package com.apptimize;

import org.json.JSONObject;

public class KeyValuePayload extends JsonPayload
{

    @Override
    public JSONObject toJson()
    {
        JSONObject object = new JSONObject();
        object.put(strings[0], strings[1]);
        return object;
    }

    /**
     * Index 0 is the key and index 1 the value used by toJson.
     */
    private static final String[] strings = { decode(""), decode("") };

    // XORs each character with a key that cycles every five characters
    private static String decode(String str)
    {
        char[] chars = str.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 87;
                    break;
            }
            // Example: at index 0 a char of 65 becomes 65 ^ 21 = 84.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

}
