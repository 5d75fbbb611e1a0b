package com.apptimize;

final class NoOpTask extends BaseTask {

  @Override
  public void run() {
    //nothing to do here!
  }
}
