package com.apptimize;

/**
 * A variable value of a given type that also names the element type of a collection.
 */
public class StringValue extends ServerValue {
    private final String subType;

    public StringValue(String name, String value, boolean usesDefault, Priority priority, Category category) {
        this(name, ApptimizeVar.TYPE_STRING, null, value, usesDefault, priority, category);
    }

    public StringValue(String name, String type, String subType, Object value, boolean usesDefault, Priority priority, Category category) {
        super(name, type, value, usesDefault, priority, category);
        this.subType = subType;
    }

    public String getSubType() {
        return this.subType;
    }
}
