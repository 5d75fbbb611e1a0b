/*
 * Gives access to the app's files directory and opens cache stores while StrictMode is temporarily
 * relaxed. The caller's thread policy is restored in a finally block, even when the call throws.
 * Opening a store runs an OpenStoreTask under the lifecycle controller's lock, and the task hands
 * the record back through a holder.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class FileUtils {

    public final static String TAG = FileUtils.class.getSimpleName();

    public static File filesDir(Context context) {
        // Allow the disk read of Context.getFilesDir() under StrictMode
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File getFile(Context context, String fileName) {
        return new File(filesDir(context), fileName);
    }

    /**
     * Read-only and writable opens differ only in the flag they pass to open.
     */
    public static CacheRecord openStore(Context context, LifecycleController lc, final String name) {
        return open(context, lc, name, false);
    }

    public static CacheRecord openWritableStore(Context context, LifecycleController lc, final String name) {
        return open(context, lc, name, true);
    }

    private static CacheRecord open(Context context, LifecycleController lc, final String name, final boolean writeable) {
        // Holder through which the task hands back the opened record; if the task sets nothing, it
        // stays null and that null is returned.
        final AtomicReference<CacheRecord> record = new AtomicReference<>(null);

        // Allow disk writes while the store is opened under StrictMode
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            lc.getController().runLocked(new OpenStoreTask(context, name, record, writeable));
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
        return record.get();
    }
}
