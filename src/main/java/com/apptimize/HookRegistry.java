package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The method hook registry: the handler of each hooked method, and the dispatch of an intercepted
 * call (from the native library, through ReflectiveCall) to it.
 */
final class HookRegistry {
    // A hidden string that ReflectionProbe reads: the hidden tables give "", so its lookup fails.
    static final String baseUrl = "";
    static final Map<Method, MethodHook> hooks = new ConcurrentHashMap<>();

    private HookRegistry() {
    }

    /** Registers the handler for the method unless the method is hooked already. */
    static void registerIfAbsent(Method method, MethodHook hook) {
        hooks.putIfAbsent(method, hook);
    }

    /** Runs the handler of the called method, if any, and hands back the call's result. */
    static Object dispatchCall(Object thisObj, Method method, Object result, Object[] args) {
        MethodHook hook = hooks.get(method);
        if (hook != null) {
            hook.onInvoke(method, thisObj, args);
        }
        return result;
    }

    /** The entry that the native library calls for each intercepted call. */
    static Object onNativeCall(Method method, Object thisObj, Object[] args, Object result) {
        return new ReflectiveCall(method, thisObj, args, result).get();
    }

    /** True once the native library has recognised this device's runtime. */
    static boolean isKnownDevice() {
        Integer result = NativeCore.initResult;
        return result != null && result == 0;
    }
}
