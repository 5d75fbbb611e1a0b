package com.apptimize;

/**
 * A change that sets a named property to a JSON value of a given type.
 */
class JsonResponse implements ChangeEntry {
    private final String name;
    private final Object value;
    private final String typeName;

    JsonResponse(String name, Object value, String typeName) {
        this.name = name;
        this.value = value;
        this.typeName = typeName;
    }

    @Override
    public String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    String getTypeName() {
        return typeName;
    }

    @Override
    public String describe() {
        return name + '=' + value;
    }
}
