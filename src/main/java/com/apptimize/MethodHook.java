package com.apptimize;

import java.lang.reflect.Method;

/**
 * A handler that the hook registry (HookRegistry) runs when a hooked method is called. The base
 * handler only marks a method as hooked; subclasses act on the call.
 */
class MethodHook {
    MethodHook() {
    }

    public void onInvoke(Method method, Object thisObject, Object[] args) {
    }
}
