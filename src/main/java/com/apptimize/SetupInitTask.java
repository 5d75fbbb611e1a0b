/*
 * Performs the native and cache steps of setup, then creates the components driven by activities.
 * It sets the native crash path to the cache path first. It then either logs that the cache can't
 * run, or writes a cache file and initialises the native core, logging failure with any native
 * error text, or success. Whatever that outcome, it probes reflected methods, flushes pending
 * cache work, starts the native core and reports an error code if the native library isn't loaded.
 * The cache file is deleted afterwards, and the updater and loader are created only when the
 * context is an Application.
 */
package com.apptimize;

import android.app.Application;

class SetupInitTask extends BaseTask {

    final boolean enableQALogs;
    final SetupInitRunner runner;
    /**
     * Holds the strings run uses for its log messages, filled once by the static block below and
     * looked up by index.
     */
    private static final String[] a;

    static {
        // String table; each entry is XOR-decoded with a repeating five-value key
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int p = 0; p < chars.length; p++) {
                int key;
                switch (p % 5) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[p] = (char) (chars[p] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        a = decoded;
    }

    SetupInitTask(SetupInitRunner runner, boolean enableQALogs) {
        this.runner = runner;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        NativeCore.setCrashPath(Apptimize.configCache.getCachePath(runner.init.context));
        if (!Apptimize.configCache.canRun()) {
            QaTraceLog.logMessage(a[5]);
            Logger.warn(Apptimize.TAG, a[6]);
        } else if (!Apptimize.configCache.writeCacheFile(a[0]) || !NativeCore.init(runner.init.context, Apptimize.lifecycleController, this.enableQALogs, Apptimize.configCache.getStoragePath(runner.init.context), Apptimize.configCache.getCachePath(runner.init.context))) {
            // The native error text is appended after its prefix only when NativeCore.getError()
            // is non-null; otherwise the logged message carries no extra detail.
            String message = NativeCore.getError() != null ? a[2] + NativeCore.getError() + "" : "";
            QaTraceLog.logMessage(a[1] + message);
            Logger.warn(Apptimize.TAG, a[4] + message + "");
        } else {
            QaTraceLog.logMessage(a[3]);
        }
        // These steps run whether init succeeded, failed or was refused, so what follows doesn't
        // depend on the branch taken above.
        ReflectionProbe.probeMethods();
        Apptimize.configCache.flushPending(Apptimize.lifecycleController);
        NativeCore.start(Apptimize.lifecycleController, runner.init.context, Apptimize.configCache.getStoragePath(runner.init.context), Apptimize.configCache.getCachePath(runner.init.context));
        // Checked after start, so a native library that isn't loaded is reported through the
        // lifecycle controller's error reporter.
        if (!NativeCore.isLoaded()) {
            Apptimize.lifecycleController.errorReporter().report(ErrorCode.NATIVE_UNAVAILABLE);
        }
        Apptimize.configCache.deleteCacheFile();
        // activityMonitor is null unless the context is an Application. The updater and loader
        // below are built only in that case; otherwise they keep whatever values they already
        // held.
        Apptimize.activityMonitor = runner.init.context instanceof Application ? new EventCollector((Application) runner.init.context) : null;
        if (Apptimize.activityMonitor != null) {
            Apptimize.experimentUpdater = new ExperimentUpdater(Apptimize.activityMonitor, Apptimize.lifecycleController, Apptimize.configCache);
            Apptimize.experimentLoader = new ExperimentLoader(Apptimize.activityMonitor, Apptimize.lifecycleController, Apptimize.configCache);
        }
        // Called last, after the static Apptimize fields above have been set, so finishing setup
        // sees their new values.
        Apptimize.finishSetupInit(runner.init.context);
    }
}
