/*
 * A hook that treats the first two arguments of the hooked call as a string key and value and
 * records them as a CUSTOM attribute in the owner's engine. Empty keys and one reserved key are
 * skipped.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

class StringAttributeHandler extends MethodHook {
    final EventInterceptor owner;
    private static final String ignoredKey = decode("");

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    StringAttributeHandler(EventInterceptor owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object view, Object[] args) {
        // The casts throw ClassCastException for non-String arguments; null passes through.
        String key = (String) args[0];
        String value = (String) args[1];

        // TextUtils.isEmpty is true for both null and zero length. The value is not checked, so a
        // null value is still stored.
        if (!TextUtils.isEmpty(key) && !key.equals(ignoredKey)) {
            this.owner.engine.setAttribute(EventKind.CUSTOM, key, value);
        }
    }
}
