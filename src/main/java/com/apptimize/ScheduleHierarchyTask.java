/*
 * When run, hands a new HierarchyTask, built from this task, to the dispatcher's runTracked.
 */
package com.apptimize;

class ScheduleHierarchyTask extends BaseTask {

  final ImageListener imageListener;
  final UiDispatcher scheduler;

  ScheduleHierarchyTask(ImageListener imageListener, UiDispatcher scheduler) {
    this.imageListener = imageListener;
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    scheduler.runTracked(new HierarchyTask(this));
  }

}
