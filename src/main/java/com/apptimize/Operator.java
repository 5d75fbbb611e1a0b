/*
 * fromString maps a name to its constant by exact, case-sensitive match, so the constant names are
 * the written form. Any name with no match, null included, gives UNRECOGNIZED, and renaming a
 * constant changes the text it is read from.
 */
package com.apptimize;

/**
 * The operators of targeting conditions, written and read by their names.
 */
public enum Operator {
    EQUALS,
    NOT_EQUALS,
    MATCHES_REGEX,
    NOT_MATCHES_REGEX,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
    IS_TRUE,
    MATCHES_MAP,
    IN_LIST,
    NOT_IN_LIST,
    INTERSECTS,
    AND,
    OR,
    NOT,
    CHILD_UNDEFINED,
    CHILD_DEFINED,
    VALUE_IS_NULL,
    VALUE_IS_NOT_NULL,
    KEY_EXISTS,
    KEY_MISSING,
    IS_OPERATOR,
    IS_NOT_OPERATOR,
    UNRECOGNIZED;

    static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator != UNRECOGNIZED && operator.name().equals(name)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
