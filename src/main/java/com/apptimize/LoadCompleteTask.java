package com.apptimize;

/**
 * Runs when the images asked for by URI are loaded: tells the image listener to send an update.
 */
class LoadCompleteTask extends BaseTask {
    final ImageLoader loader;

    LoadCompleteTask(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ImageListener listener = loader.listener;
        if (listener != null) {
            listener.update();
        }
    }
}
