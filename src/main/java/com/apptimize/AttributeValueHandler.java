/*
 * Whenever the hooked method runs, this hook stores the call's first argument as the value of one
 * fixed attribute, under a fixed namespace, in the owner's engine.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AttributeValueHandler extends MethodHook {
    final String attribute;
    final EventKind namespace;
    final EventInterceptor owner;

    AttributeValueHandler(EventInterceptor owner, EventKind namespace, String attribute) {
        this.owner = owner;
        this.namespace = namespace;
        this.attribute = attribute;
    }

    @Override
    public void onInvoke(Method method, Object view, Object[] args) {
        // Only args[0] is read, so the hooked method must take at least one argument. A null
        // argument is passed through as is.
        this.owner.engine.setAttribute(this.namespace, this.attribute, args[0]);
    }
}
