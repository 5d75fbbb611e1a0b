package com.apptimize;

import java.lang.reflect.Method;

/**
 * Runs on a click of an adapter view's item: hands the item's view to the tracker so that its node
 * reports its actions.
 */
class ItemClickHook extends MethodHook {
    final ViewHookInstaller owner;

    ItemClickHook(ViewHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object adapterView, Object[] args) {
        this.owner.trackerContext.onClicked(args[0]);
    }
}
