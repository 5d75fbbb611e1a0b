/*
 * Registers two integer properties of NumberPicker with the property reader. Each property is read
 * through a no-argument getter that returns int and is converted by a NumberConverter.
 */
package com.apptimize;

import android.widget.NumberPicker;

public class NumberPickerHooks {
    /**
     * Entries 0 and 1 are property names; entries 3 and 2 are the getter names that feed them, in
     * that order.
     */
    private static final String[] lookupNames = {decode(""), decode(""), decode(""), decode("")};

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static void install(ViewPropertyReader reader) {
        // Property 0 is paired with getter 3, not getter 0.
        reader.add(PropertyDescriptor.create(lookupNames[0], PropertyType.INT, new NumberConverter(), MethodAccessor.forGetter(NumberPicker.class, Integer.TYPE, lookupNames[3])));
        // Property 1 is paired with getter 2.
        reader.add(PropertyDescriptor.create(lookupNames[1], PropertyType.INT, new NumberConverter(), MethodAccessor.forGetter(NumberPicker.class, Integer.TYPE, lookupNames[2])));
    }
}
