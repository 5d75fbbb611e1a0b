/*
 * send looks the operation up by name and schedules its method through the controller's execute,
 * so the call runs later and not on the caller's thread. An unknown name throws
 * IllegalArgumentException at once, in the caller. A failure inside the invoked method surfaces as
 * IllegalStateException on the controller's thread.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Runs a store's operations, bound by name to its methods, on the store's thread.
 */
class OperationSender {
    private final Object target;
    private final Map<String, Method> operations;
    private final ApptimizeController thread;

    OperationSender(Object target, Map<String, Method> operations, ApptimizeController thread) {
        this.target = target;
        this.operations = operations;
        this.thread = thread;
    }

    void send(String operation, final Object... args) {
        final Method method = this.operations.get(operation);
        if (method == null) {
            throw new IllegalArgumentException(operation);
        }
        this.thread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so that the store method's own exception is
                    // carried as the cause.
                    throw new IllegalStateException(e.getCause());
                }
            }
        });
    }
}
