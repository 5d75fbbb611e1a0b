package com.apptimize;

/**
 * Stops tracking the views of a page that went away.
 */
class DetachPageTask extends BaseTask {
    final TaskRunner runner;
    final PageKey page;

    DetachPageTask(TaskRunner runner, PageKey page) {
        this.runner = runner;
        this.page = page;
    }

    @Override
    public void run() {
        runner.pageViews.remove(page);
    }
}
