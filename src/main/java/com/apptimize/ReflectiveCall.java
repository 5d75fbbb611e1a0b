/*
 * Wraps one intercepted call (method, receiver, arguments and result), so that get() logs it
 * through AppLog under tag and then returns whatever HookRegistry.dispatchCall produces for it.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class ReflectiveCall extends CachedSupplier {
    final Method method;
    final Object thisObj;
    final Object[] args;
    final Object result;
    private static final String tag;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR-decode each character with a five-value rotating key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Decoded once at class load and shared by every instance's log call.
        tag = new String(chars).intern();
    }

    ReflectiveCall(Method method, Object thisObj, Object[] args, Object result) {
        this.method = method;
        this.thisObj = thisObj;
        this.args = args;
        this.result = result;
    }

    @Override
    public Object get() {
        AppLog.logTracedEvent(tag, this.method, this.thisObj, this.args);
        // dispatchCall takes receiver, method, result and arguments, an order different from the
        // constructor's, so keep the two straight when editing.
        return HookRegistry.dispatchCall(this.thisObj, this.method, this.result, this.args);
    }
}
