package com.apptimize;

/**
 * A code-block test: baseline() runs when no variant applies; each variant is a public method
 * without parameters named after it.
 */
public interface ApptimizeTest {
    void baseline();
}
