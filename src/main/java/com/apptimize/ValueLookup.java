/*
 * Maps a name to an Object value through a single lookup method.
 */
package com.apptimize;

public interface ValueLookup {
    Object lookup(String name);
}
