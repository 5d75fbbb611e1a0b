/*
 * Runs one ActivityTask against the activity stored at construction, and reports its start and end
 * to AppLoggerState.tracker when a tracker is set.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunner extends BaseTask {

  final UiDispatcher uiDispatcher;
  final ActivityTask taskToRun;
  final Activity expectedActivity;

  ActivityTaskRunner(UiDispatcher uiDispatcher, ActivityTask taskToRun, Activity expectedActivity) {
    this.uiDispatcher = uiDispatcher;
    this.taskToRun = taskToRun;
    this.expectedActivity = expectedActivity;
  }

  @Override
  public void run() {
    try {
      if (AppLoggerState.tracker != null) {
        AppLoggerState.tracker.onTaskStart(taskToRun);
      }
      taskToRun.runOn(expectedActivity);
    } finally {
      if (AppLoggerState.tracker != null) {
        AppLoggerState.tracker.onEnd();
      }
    }
  }

}
