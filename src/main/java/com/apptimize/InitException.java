package com.apptimize;

class InitException extends Exception {
    final ImageListener imageListener;

    private InitException(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    InitException(ImageListener imageListener, AccessMarker marker) {
        this(imageListener);
    }
}
