/*
 * When run, forwards the wrapped task to the dispatcher's runOnUi instead of running it directly.
 */
package com.apptimize;

class SchedulerRunTask extends BaseTask {

  final UiDispatcher uiDispatcher;
  final BaseTask runnable;

  SchedulerRunTask(UiDispatcher uiDispatcher, BaseTask runnable) {
    this.uiDispatcher = uiDispatcher;
    this.runnable = runnable;
  }

  @Override
  public void run() {
    uiDispatcher.runOnUi(runnable);
  }

}
