package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Applies the property changes of a node's current result to its view, keeping each property's
 * value from before its first change, and puts back the properties no longer changed. A view that
 * already shows a value is left alone, so that its layout doesn't start another pass.
 */
class LayoutCallback extends BaseTask {
    final ViewNode node;
    final View view;

    LayoutCallback(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        Set<PropertyDescriptor> applied = new HashSet<>();
        boolean wasApplying = this.node.applying;
        this.node.applying = true;
        try {
            for (ChangeEntry change : this.node.currentResult.getChanges()) {
                if (!(change instanceof JsonResponse)) {
                    continue;
                }
                PropertyDescriptor property = this.node.propertyReader.resolve(this.view, change.getName());
                if (property == null) {
                    continue;
                }
                try {
                    Object current = property.read(this.view);
                    if (!this.node.valueMap.containsKey(property)) {
                        this.node.valueMap.put(property, current);
                    }
                    applied.add(property);
                    if (!Json.matches(current, ((JsonResponse) change).getValue())) {
                        property.apply(this.view, ((JsonResponse) change).getValue());
                    }
                } catch (JSONException e) {
                    Logger.debug(ViewNode.TAG, change.describe(), e);
                } catch (UnsupportedTypeException e) {
                    Logger.debug(ViewNode.TAG, change.describe(), e);
                }
            }
        } finally {
            this.node.applying = wasApplying;
        }
        this.node.cleanup(applied);
    }
}
