package com.apptimize;

import java.lang.reflect.Method;

/**
 * Runs on a click of a view: hands the view to the tracker so that its node reports its actions.
 */
class ClickHook extends MethodHook {
    final ViewHookInstaller owner;

    ClickHook(ViewHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void onInvoke(Method method, Object view, Object[] args) {
        this.owner.trackerContext.onClicked(view);
    }
}
