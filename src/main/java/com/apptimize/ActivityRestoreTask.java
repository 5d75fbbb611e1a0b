package com.apptimize;

class ActivityRestoreTask extends BaseTask {

  final ActivityCheckTask activityCheck;

  ActivityRestoreTask(ActivityCheckTask activityCheck) {
    this.activityCheck = activityCheck;
  }

  @Override
  public void run() {
    UiDispatcher.dispatchToActivity(activityCheck.uiDispatcher, activityCheck.expectedActivity);
  }

}
