/*
 * Defers one call to onStop on the stored ViewTracker, the counterpart of the onStart tasks.
 */
package com.apptimize;

class NodeFinishTask extends BaseTask {

  final TrackedView owner;
  final ViewTracker node;

  NodeFinishTask(TrackedView owner, ViewTracker node) {
    this.owner = owner;
    this.node = node;
  }

  @Override
  public void run() {
    node.onStop();
  }
}
