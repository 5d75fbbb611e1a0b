package com.apptimize;

import android.view.View;

/**
 * Hands the pages whose views appear and go to the task runner.
 */
class TrackerEventListener implements PageViewListener {
    final TaskRunner runner;

    TrackerEventListener(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onPageViewAttached(PageKey pageKey, View root) {
        runner.attachPageView(pageKey, root);
    }

    @Override
    public void onPageDetached(PageKey pageKey) {
        runner.detachPage(pageKey);
    }
}
