/*
 * Registers one Boolean property of ScrollView with a ViewPropertyReader, using names decoded once
 * at class load.
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollViewAttributes {
    private static final String[] attributeNames;

    static {
        // Two slots, one for each name that register() uses.
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;
            // XOR-decode each character with a five-value rotating key
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 95;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }
        attributeNames = decoded;
    }

    public static void register(ViewPropertyReader reader) {
        // attributeNames[0] is the property name and attributeNames[1] the getter name.
        // Boolean.TYPE declares the getter as returning primitive boolean, and IdentityConverter
        // of Boolean passes the value read through with no conversion.
        reader.add(PropertyDescriptor.create(attributeNames[0], PropertyType.DEFAULT, IdentityConverter.of(Boolean.class), MethodAccessor.forGetter(ScrollView.class, Boolean.TYPE, attributeNames[1])));
    }
}
