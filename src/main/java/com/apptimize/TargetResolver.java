package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the keys that identify a tracked root: the enclosing class's key, if any, then the class's own.
 */
final class TargetResolver {
    private TargetResolver() {
    }

    static List<ReflectedClass> resolve(String type, Class<?> klass, Class<?> outer) {
        return resolve(type, klass, outer, null);
    }

    static List<ReflectedClass> resolve(String type, Class<?> klass, Class<?> outer, Integer id) {
        List<ReflectedClass> targets = new ArrayList<ReflectedClass>();
        if (outer != null) {
            targets.add(ReflectionCache.lookup(outer, type, null));
        }
        targets.add(ReflectionCache.lookup(klass, type, id));
        return targets;
    }
}
