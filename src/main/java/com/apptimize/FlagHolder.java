package com.apptimize;

/**
 * Tells, for the node that the traversal is at, whether it holds.
 */
interface FlagHolder {
    Boolean get();
}
