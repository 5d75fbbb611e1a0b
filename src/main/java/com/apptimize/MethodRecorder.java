package com.apptimize;

import java.lang.reflect.Method;

/**
 * Records in the QA trace log which hooked method changed which property (a debugging aid).
 */
class MethodRecorder {
    static void record(PropertyDescriptor property, Method method) {
        AppLog.logTraced(property.getName(), method);
    }
}
