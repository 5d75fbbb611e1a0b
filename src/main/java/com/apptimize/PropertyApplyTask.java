package com.apptimize;

import android.view.View;

/**
 * Applies a property value to a view.
 */
class PropertyApplyTask extends BaseTask {

  final ViewNode viewNode;
  final PropertyDescriptor runnableProperty;
  final View view;
  final Object value;

  PropertyApplyTask(ViewNode viewNode, PropertyDescriptor runnableProperty, View view, Object value) {
    this.viewNode = viewNode;
    this.runnableProperty = runnableProperty;
    this.view = view;
    this.value = value;
  }

  @Override
  public void run() {
    runnableProperty.apply(view, value);
  }
}
