/*
 * Builds a map describing a view class. The constructor stores the class name, formatted by
 * NameFormatter, under a key decoded at class load, and adds extraValue under extraKey when
 * extraValue is present.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewClassAttributes extends HashMap<String, Object> {
    final Class viewClass;
    final Integer extraValue;
    final String extraKey;
    private static final String viewClassKey;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR-decode each character with a five-value rotating key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        viewClassKey = new String(chars).intern();
    }

    ViewClassAttributes(Class viewClass, Integer extraValue, String extraKey) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;
        // viewClass must not be null, since getName() is called on it.
        this.put(viewClassKey, NameFormatter.format(viewClass.getName()));
        // A null extraValue adds nothing, leaving one entry; if extraKey equals the class-name
        // key, extraValue overwrites the formatted name.
        if (extraValue != null) {
            this.put(extraKey, extraValue);
        }
    }
}
