/*
 * Defers one call to onStart on the stored ViewTracker until run is called.
 */
package com.apptimize;

class ChildNodeRunTask extends BaseTask {

  final TrackedView owner;
  final ViewTracker node;

  ChildNodeRunTask(TrackedView owner, ViewTracker node) {
    this.owner = owner;
    this.node = node;
  }

  @Override
  public void run() {
    node.onStart();
  }

}
