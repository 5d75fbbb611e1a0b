package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes that the metadata derives for the user: each is whether its condition holds in the
 * user's context; an attribute whose condition can't be decided is left out.
 */
class AttributeProvider {
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    synchronized void update(Map<String, Condition> definitions, EvaluationContext context) {
        this.attributes.clear();
        for (Map.Entry<String, Condition> definition : definitions.entrySet()) {
            Boolean holds = definition.getValue() == null ? null : definition.getValue().evaluate(context);
            if (holds != null) {
                this.attributes.put(definition.getKey(), holds);
            }
        }
    }

    synchronized Map<String, Object> getAttributes() {
        return new HashMap<String, Object>(this.attributes);
    }
}
