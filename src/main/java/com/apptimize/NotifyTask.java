package com.apptimize;

import java.util.List;

/**
 * Runs, once, the tasks that waited for the images of one download generation.
 */
class NotifyTask extends Callback {
    final ImageLoader loader;
    final int generation;

    NotifyTask(ImageLoader loader, int generation) {
        this.loader = loader;
        this.generation = generation;
    }

    @Override
    public void run() {
        List<BaseTask> tasks = loader.callbacks.remove(generation);
        if (tasks == null) {
            return;
        }
        for (BaseTask task : tasks) {
            task.run();
        }
    }
}
