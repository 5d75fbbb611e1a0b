/*
 * Answers every attribute lookup with null, whatever name is asked for.
 */
package com.apptimize;

public class NullAttributeProvider implements ValueLookup {
    @Override
    public Object lookup(String name) {
        return null;
    }
}
