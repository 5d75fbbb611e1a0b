/*
 * When run, takes the dispatcher and the activity from the ActivityCheckTask it was built from and
 * calls dispatchToActivity with that activity.
 */
package com.apptimize;

class ActivityRestoreTask extends BaseTask {

  final ActivityCheckTask activityCheck;

  ActivityRestoreTask(ActivityCheckTask activityCheck) {
    this.activityCheck = activityCheck;
  }

  @Override
  public void run() {
    activityCheck.uiDispatcher.dispatchToActivity(activityCheck.expectedActivity);
  }

}
