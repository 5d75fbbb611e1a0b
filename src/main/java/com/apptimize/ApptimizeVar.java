package com.apptimize;

/**
 * A dynamic variable: its name, its type (with the element type of a collection as nested type)
 * and the value that applies when no variant sets it.
 */
public class ApptimizeVar<T> {
    static final String TYPE_STRING = "string";
    static final String TYPE_INTEGER = "int";
    static final String TYPE_DOUBLE = "double";
    static final String TYPE_BOOLEAN = "boolean";

    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }
}
