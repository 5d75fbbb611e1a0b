package com.apptimize;

class TreeNodeRunTask extends BaseTask {

  final TreeNodeHost owner;
  final ViewTracker node;

  TreeNodeRunTask(TreeNodeHost owner, ViewTracker node) {
    this.owner = owner;
    this.node = node;
  }

  @Override
  public void run() {
    node.finish();
  }

}
