package com.apptimize;

/**
 * A part that prepares what new metadata needs (such as its images) before the metadata is used.
 */
interface Experiment {
    /**
     * Fetches what the update needs, then runs the task.
     */
    void loadFor(Update update, BaseTask task);

    /**
     * Takes what the update needs from what is already stored, then runs the task.
     */
    void preload(Update update, BaseTask task);
}
