/*
 * Collects operation names mapped to reflected methods for one target object. build then creates
 * an OperationSender from a copy of that map, so later add calls don't change a sender already
 * built.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds operation names to a store's methods for an OperationSender.
 */
class SenderBuilder {
    private final Object target;
    private final Map<String, Method> operations = new HashMap<String, Method>();

    SenderBuilder(Object target) {
        this.target = target;
    }

    SenderBuilder add(String operation, Method method) {
        // The method is made accessible when it is added, so a non-public method of the target can
        // be invoked later. Adding the same name twice replaces the earlier method.
        method.setAccessible(true);
        this.operations.put(operation, method);
        return this;
    }

    OperationSender build(ApptimizeController thread) {
        return new OperationSender(this.target, new HashMap<String, Method>(this.operations), thread);
    }
}
