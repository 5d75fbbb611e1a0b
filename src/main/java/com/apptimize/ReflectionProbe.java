/*
 * At class load, builds three strings and takes this class's simple name as a log tag.
 * probeMethods() then looks up one Throwable method and one Thread method, and registers a new
 * MethodHook for each through HookRegistry.registerIfAbsent. The two lookups are independent: if
 * one method is missing, a warning is logged and the other lookup is still tried.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ReflectionProbe {
    static final String simpleName;
    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        String[] encoded = {"", "", ""};
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;
            // XOR-decode each character with a five-value rotating key
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }
        messages = decoded;
        simpleName = ReflectionProbe.class.getSimpleName();
    }

    public static void probeMethods() {
        try {
            // getDeclaredMethod with no parameter types matches only a no-argument method declared
            // on Throwable itself, named by HookRegistry.baseUrl.
            Method throwableMethod = Throwable.class.getDeclaredMethod(HookRegistry.baseUrl);
            HookRegistry.registerIfAbsent(throwableMethod, new MethodHook());
        } catch (NoSuchMethodException e) {
            Logger.warn(simpleName, messages[0]);
        }

        try {
            // Here messages[1] serves as a method name, not log text; getMethod also finds
            // inherited public methods that take no parameters.
            Method threadMethod = Thread.class.getMethod(messages[1]);
            HookRegistry.registerIfAbsent(threadMethod, new MethodHook());
        } catch (NoSuchMethodException e) {
            Logger.warn(simpleName, messages[2]);
        }

    }
}
