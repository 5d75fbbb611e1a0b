/*
 * Collects operation names bound to methods, then builds a reporter over them.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds operation names to a store's methods for an OperationReporter.
 */
class ReporterBuilder {
    private final Object target;
    private final Map<String, Method> operations = new HashMap<String, Method>();

    ReporterBuilder(Object target) {
        this.target = target;
    }

    ReporterBuilder add(String operation, Method method) {
        // Made accessible so later reflective calls reach non-public methods; adding a name again
        // replaces its method.
        method.setAccessible(true);
        this.operations.put(operation, method);
        return this;
    }

    OperationReporter build(ApptimizeController thread) {
        // Hands over a copy, so methods added after build don't change a built reporter.
        return new OperationReporter(new OperationSender(this.target, new HashMap<String, Method>(this.operations), thread));
    }
}
