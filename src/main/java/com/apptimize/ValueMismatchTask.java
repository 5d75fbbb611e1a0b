package com.apptimize;

/**
 * Posted when a process reports a value that differs from the service's: sends the service's
 * value to the other processes.
 */
class ValueMismatchTask extends BaseTask {
    final MessengerSyncHandler syncHandler;
    final String testId;
    final String name;
    final Object[] parameters;
    final long value;
    final long controlValue;

    ValueMismatchTask(MessengerSyncHandler syncHandler, String testId, String name, Object[] parameters, long value, long controlValue) {
        this.syncHandler = syncHandler;
        this.testId = testId;
        this.name = name;
        this.parameters = parameters;
        this.value = value;
        this.controlValue = controlValue;
    }

    @Override
    public void run() {
        syncHandler.broadcastValue(testId, controlValue);
    }
}
