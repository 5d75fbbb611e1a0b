package com.apptimize;

class NodeFinishTask extends BaseTask {

  final FinishNodeHost owner;
  final ViewTracker node;

  NodeFinishTask(FinishNodeHost owner, ViewTracker node) {
    this.owner = owner;
    this.node = node;
  }

  @Override
  public void run() {
    node.stop();
  }
}
