/*
 * Memoizes ReflectedClass objects per class, type and index in a static map bounded at 10000
 * entries that every caller shares. lookup rejects a null class or type, builds a ReflectedClass
 * from ViewClassAttributes on a miss, and stores it for later calls. convertStringValue parses one
 * string property and stores the parsed result under another key.
 */
package com.apptimize;

import java.util.Map;

public class ReflectionCache {

    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode("")
    };

    private static final BoundedMap<CacheKey, ReflectedClass> cache = new BoundedMap<CacheKey, ReflectedClass>(
        10000
    );

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static ReflectedClass lookup(Class<?> klass, String type, Integer index) {
        if (klass == null) {
            throw new IllegalArgumentException(strings[0]);
        }
        if (type == null) {
            throw new IllegalArgumentException(strings[1]);
        }

        // index may be null, and a null index is part of the key like any other value.
        CacheKey key = new CacheKey(klass, type, index);
        ReflectedClass reflectedClass = cache.get(key);

        if (reflectedClass == null) {
            reflectedClass = new ReflectedClass(new ViewClassAttributes(klass, index, type));
            cache.put(key, reflectedClass);
        }

        return reflectedClass;
    }

    /**
     * Acts only when the value under the fourth table string is a String; otherwise the map is
     * left as it was. The parsed result goes under the third table string, so props must be
     * mutable.
     */
    static void convertStringValue(Map<String, Object> props) {
        final Object optValue = props.get(strings[3]);
        if (optValue instanceof String) {
            props.put(strings[2], ValueParser.parse((String) optValue));
        }
    }
}
