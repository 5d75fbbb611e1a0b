/*
 * When run, refreshes the stored AdapterViewNode once; the owner is only kept as a field.
 */
package com.apptimize;

class AdapterNodeRunTask extends BaseTask {

  final AdapterNodeHost owner;
  final AdapterViewNode adapterViewNode;

  AdapterNodeRunTask(AdapterNodeHost owner, AdapterViewNode adapterViewNode) {
    this.owner = owner;
    this.adapterViewNode = adapterViewNode;
  }

  @Override
  public void run() {
    adapterViewNode.refresh();
  }
}
