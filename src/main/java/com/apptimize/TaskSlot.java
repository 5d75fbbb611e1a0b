package com.apptimize;

/**
 * Holds a task while it is pending; a ClearFieldTask empties it.
 */
class TaskSlot {
    BaseTask task;
}
