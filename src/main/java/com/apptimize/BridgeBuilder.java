package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds change names to a state's methods and builds the tracker that keeps the state in step
 * across processes; the tracker is registered with the process controller under the state's class.
 */
class BridgeBuilder {
    private final ImageCallback target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    BridgeBuilder(ImageCallback target) {
        this.target = target;
    }

    BridgeBuilder register(String name, Method method) {
        method.setAccessible(true);
        this.methods.put(name, method);
        return this;
    }

    DataTracker build(ApptimizeController controller) {
        String key = this.target.getClass().getName();
        DataTracker tracker = new DataTracker(key, this.target, new HashMap<String, Method>(this.methods), controller);
        controller.registerHandler(key, tracker);
        return tracker;
    }
}
