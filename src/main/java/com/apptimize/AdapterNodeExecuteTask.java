package com.apptimize;

class AdapterNodeExecuteTask extends BaseTask {

  final AdapterNodeOwner owner;
  final AdapterViewNode adapterViewNode;

  AdapterNodeExecuteTask(AdapterNodeOwner owner, AdapterViewNode adapterViewNode) {
    this.owner = owner;
    this.adapterViewNode = adapterViewNode;
  }

  @Override
  public void run() {
    adapterViewNode.refresh();
  }
}
