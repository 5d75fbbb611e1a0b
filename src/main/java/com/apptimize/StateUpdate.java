package com.apptimize;

/**
 * A change of application state handed from the activity monitor to its update handler.
 */
interface StateUpdate {
}
