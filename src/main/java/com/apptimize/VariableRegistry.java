package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic variables the app declared, by name; a name may be declared with several types.
 */
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<>();

    // Returns the variable already declared under the same name and type, else keeps this one.
    static synchronized ApptimizeVar register(ApptimizeVar variable) {
        List<ApptimizeVar> declared = variables.get(variable.name);
        if (declared == null) {
            declared = new ArrayList<>();
            variables.put(variable.name, declared);
        }
        for (ApptimizeVar existing : declared) {
            if (ApptimizeVars.typeOf(existing).equals(ApptimizeVars.typeOf(variable))
                    && String.valueOf(ApptimizeVars.nestedTypeOf(existing)).equals(String.valueOf(ApptimizeVars.nestedTypeOf(variable)))) {
                return existing;
            }
        }
        declared.add(variable);
        return variable;
    }

    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
