/*
 * Lets a plain BaseTask stand in for an ActivityTask: runOn ignores the activity it is given, runs
 * the wrapped task, and reports its start and end to any tracker that is set.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskWrapper extends ActivityTask {

  final UiDispatcher uiDispatcher;
  final BaseTask runnable;

  ActivityTaskWrapper(UiDispatcher uiDispatcher, BaseTask runnable) {
    this.uiDispatcher = uiDispatcher;
    this.runnable = runnable;
  }

  @Override
  public void runOn(Activity activity) {
    try {
      if (AppLoggerState.tracker != null) {
        AppLoggerState.tracker.onRunnableStart(runnable);
      }
      runnable.run();
    } finally {
      if (AppLoggerState.tracker != null) {
        AppLoggerState.tracker.onEnd();
      }
    }
  }
}
