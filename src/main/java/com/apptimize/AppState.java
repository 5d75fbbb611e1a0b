/*
 * Three lifecycle states; their declaration order fixes their ordinals, 0 through 2.
 */
package com.apptimize;

enum AppState {
    FOREGROUND,
    BACKGROUND_PENDING,
    BACKGROUND
}
