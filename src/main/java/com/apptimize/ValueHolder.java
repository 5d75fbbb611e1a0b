/*
 * Holds an int that starts at 0; the private constructor means only code inside this class can
 * create an instance.
 */
package com.apptimize;

class ValueHolder {
    private int value = 0;

    private ValueHolder() {

    }
}
