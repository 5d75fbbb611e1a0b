/*
 * Returns a new DefaultProduct on every call; nothing is cached or shared.
 */
package com.apptimize;

public class Factory {
    public static Product create() {
        return new DefaultProduct();
    }
}
