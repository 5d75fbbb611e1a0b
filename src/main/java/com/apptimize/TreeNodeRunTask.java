/*
 * Calls onStart on the stored ViewTracker when run, the same step ChildNodeRunTask performs.
 */
package com.apptimize;

class TreeNodeRunTask extends BaseTask {

  final TrackedView owner;
  final ViewTracker node;

  TreeNodeRunTask(TrackedView owner, ViewTracker node) {
    this.owner = owner;
    this.node = node;
  }

  @Override
  public void run() {
    node.onStart();
  }

}
