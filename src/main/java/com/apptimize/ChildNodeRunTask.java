package com.apptimize;

class ChildNodeRunTask extends BaseTask {

  final ChildNodeHost owner;
  final ViewTracker node;

  ChildNodeRunTask(ChildNodeHost owner, ViewTracker node) {
    this.owner = owner;
    this.node = node;
  }

  @Override
  public void run() {
    node.finish();
  }

}
