package com.apptimize;

/**
 * Handles the values of dynamic variables of one kind.
 */
interface VariableHandler {
}
