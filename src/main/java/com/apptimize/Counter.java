/*
 * A single static int shared across the whole process.
 */
package com.apptimize;

class Counter {
    static int value;
}
