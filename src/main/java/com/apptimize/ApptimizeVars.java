package com.apptimize;

public class ApptimizeVars {

    /**
     * Returns the default value of the given variable.
     *
     * @param var variable to return the default value of
     * @param <T> inferred type of the variable
     * @return default value of the given variable
     */
    public static <T> T defaultValueOf(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    /**
     * Returns the name of a variable.
     *
     * @param var variable to return the name of
     * @return name of the given variable
     */
    public static String nameOf(ApptimizeVar<?> var) {
        return var.name;
    }

    /**
     * Returns the type of a variable.
     * @param var variable to return the type of
     * @return type of the given variable
     */
    public static String typeOf(ApptimizeVar<?> var) {
        return var.type;
    }

    /**
     * Returns the nested type of a variable.
     * @param var variable to return the nested type of
     * @return nested type of the given variable
     */
    public static String nestedTypeOf(ApptimizeVar<?> var) {
        return var.nestedType;
    }

    /**
     * Returns an internal key Apptimize uses for a variable, built from its type, nested type and name.
     *
     * @param var variable to return the key of
     * @return a string representing the current key
     */
    public static String keyOf(ApptimizeVar<?> var) {
        return Config.buildKey(var.type, var.nestedType, var.name);
    }
}
