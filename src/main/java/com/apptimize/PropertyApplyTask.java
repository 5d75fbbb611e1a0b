/*
 * Writes one stored value to a view through a PropertyDescriptor when run; PropertyValueTask does
 * the matching read into the node's valueMap.
 */
package com.apptimize;

import android.view.View;

/**
 * Applies a property value to a view.
 */
class PropertyApplyTask extends BaseTask {

  final ViewNode viewNode;
  final PropertyDescriptor property;
  final View view;
  final Object value;

  PropertyApplyTask(ViewNode viewNode, PropertyDescriptor property, View view, Object value) {
    this.viewNode = viewNode;
    this.property = property;
    this.view = view;
    this.value = value;
  }

  @Override
  public void run() {
    // Nothing is caught here, so a failure in apply propagates to the code running the task.
    property.apply(view, value);
  }
}
