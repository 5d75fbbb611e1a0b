/*
 * When run, hands a new CaptureTask, built from this task, to the dispatcher's runTracked.
 */
package com.apptimize;

class ScheduleCaptureTask extends BaseTask {

  final ImageListener imageListener;
  final UiDispatcher scheduler;

  ScheduleCaptureTask(ImageListener imageListener, UiDispatcher scheduler) {
    this.imageListener = imageListener;
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    scheduler.runTracked(new CaptureTask(this));
  }

}
