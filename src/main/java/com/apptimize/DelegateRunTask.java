/*
 * Defers one call to the TaskRunner's refresh until run is called.
 */
package com.apptimize;

class DelegateRunTask extends BaseTask {

  final TaskRunner taskRunner;

  DelegateRunTask(TaskRunner taskRunner) {
    this.taskRunner = taskRunner;
  }

  @Override
  public void run() {
    taskRunner.refresh();
  }
}
