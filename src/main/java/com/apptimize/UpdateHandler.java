/*
 * Accepts each state update handed to it through handleUpdate.
 */
package com.apptimize;

interface UpdateHandler {
    void handleUpdate(StateUpdate update);
}
