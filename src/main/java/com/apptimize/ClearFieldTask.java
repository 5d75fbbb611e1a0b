package com.apptimize;

/**
 * Clears the task held by a {@link TaskSlot}.
 */
class ClearFieldTask extends BaseTask {

  final TaskSlot taskSlot;

  ClearFieldTask(TaskSlot taskSlot) {
    this.taskSlot = taskSlot;
  }

  @Override
  public void run() {
    synchronized (this) {
      taskSlot.task = null;
    }
  }
}
