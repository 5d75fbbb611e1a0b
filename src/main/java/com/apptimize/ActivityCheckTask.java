/*
 * Defers the dispatcher's return to one activity: run passes a new ActivityRestoreTask, built from
 * this task, to TaskQueue.runSafely under UiDispatcher.tag.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCheckTask extends BaseTask {

  final UiDispatcher uiDispatcher;
  final Activity expectedActivity;

  ActivityCheckTask(UiDispatcher uiDispatcher, Activity expectedActivity) {
    this.uiDispatcher = uiDispatcher;
    this.expectedActivity = expectedActivity;
  }

  @Override
  public void run() {
    TaskQueue.runSafely(UiDispatcher.tag, new ActivityRestoreTask(this));
  }
}
