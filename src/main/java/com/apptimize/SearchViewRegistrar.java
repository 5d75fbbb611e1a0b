/*
 * Registers one string-typed property with a ViewPropertyReader. Its descriptor is named by
 * STRINGS[0] and reads values through a SearchViewQueryAccessor. It also uses a SearchView getter
 * that returns CharSequence and is named by STRINGS[1]. The names come from STRINGS, decoded once
 * when the class loads.
 */
package com.apptimize;

import android.widget.SearchView;

public class SearchViewRegistrar {
    // Strings are kept XOR-encoded and decoded once when the class loads.
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    /**
     * Builds a new descriptor, accessor and method getter on every call and passes them to
     * reader.add.
     */
    public static void register(ViewPropertyReader reader) {
        reader.add(
            PropertyDescriptor.create(STRINGS[0],
                PropertyType.STRING,
                new SearchViewQueryAccessor(),
                MethodAccessor.forGetter(SearchView.class, CharSequence.class, STRINGS[1]))
        );
    }

    /**
     * Keys 19, 56, 127, 35 and 78 are chosen by index mod 5, so index 5 wraps back to key 19.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
