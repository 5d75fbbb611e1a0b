package com.apptimize;

/**
 * Build-time switches for debugging aids; all off in a release.
 */
final class AppFlags {
    static boolean debugChecks;
    static boolean verboseViews;
    static boolean methodHooks;
    static boolean useStorageDir;
}
