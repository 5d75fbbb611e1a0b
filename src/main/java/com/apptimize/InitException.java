/*
 * A checked exception that carries an ImageListener for whoever catches it.
 */
package com.apptimize;

class InitException extends Exception {
    final ImageListener imageListener;

    InitException(ImageListener imageListener) {
        this.imageListener = imageListener;
    }
}
