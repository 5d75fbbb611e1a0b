package com.apptimize;

/**
 * A task run on the UI dispatcher, the executors or as a completion callback.
 */
abstract class BaseTask extends Callback {
}
