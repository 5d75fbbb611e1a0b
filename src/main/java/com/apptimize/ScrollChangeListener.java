package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Sends the tracked views again once a tracked tree scrolled.
 */
class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final TaskRunner runner;

    ScrollChangeListener(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onScrollChanged() {
        runner.flush();
    }
}
