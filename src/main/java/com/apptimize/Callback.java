package com.apptimize;

/**
 * A unit of work run by the dispatchers and listeners.
 */
abstract class Callback implements Runnable {
    static int passCount;
    static int count;
}
