package com.apptimize;

/**
 * The context that drawable wrappers are made in.
 */
interface DrawableContext {
}
