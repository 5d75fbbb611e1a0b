package com.apptimize;

/**
 * The variable handler for image values, backed by the image loader.
 */
class ImageVariableHandler implements VariableHandler {
    final ImageLoader loader;

    ImageVariableHandler(ImageLoader loader) {
        this.loader = loader;
    }
}
