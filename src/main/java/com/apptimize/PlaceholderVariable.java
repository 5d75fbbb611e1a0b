package com.apptimize;

/**
 * An integer value standing for a variable, with the variable's name when it has one.
 */
class PlaceholderVariable {
    private final String name;
    private final Integer value;

    PlaceholderVariable(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    Integer getValue() {
        return value;
    }
}
