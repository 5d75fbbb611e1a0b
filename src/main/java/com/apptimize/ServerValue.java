package com.apptimize;

/**
 * A change that sets a named value (a dynamic variable or a code-block variant) for this user.
 */
public abstract class ServerValue extends Config {
    private final String name;
    private final String type;
    private final Object value;
    private final boolean usesDefault;

    protected ServerValue(String name, String type, Object value, boolean usesDefault, Priority priority, Category category) {
        super(priority, category);
        this.name = name;
        this.type = type;
        this.value = value;
        this.usesDefault = usesDefault;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    public boolean usesDefault() {
        return this.usesDefault;
    }
}
