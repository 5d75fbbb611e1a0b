/*
 * Defers one call to refresh on the stored AdapterViewNode until run is called.
 */
package com.apptimize;

class AdapterNodeExecuteTask extends BaseTask {

  final AdapterNodeHost owner;
  final AdapterViewNode adapterViewNode;

  AdapterNodeExecuteTask(AdapterNodeHost owner, AdapterViewNode adapterViewNode) {
    this.owner = owner;
    this.adapterViewNode = adapterViewNode;
  }

  @Override
  public void run() {
    adapterViewNode.refresh();
  }
}
