package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Applies the changes again to a tracked tree whose layout changed.
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TaskRunner runner;

    LayoutChangeListener(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onGlobalLayout() {
        runner.postDeferredUpdate();
    }
}
