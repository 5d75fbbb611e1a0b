package com.apptimize;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The Java side of the native hooking library. The library itself is device-level and is not part
 * of this build (a plain stand-in, see README): where System.loadLibrary can't find it, as under
 * Robolectric, init keeps the error and returns false, and hooks run only through the Java
 * registry (HookRegistry).
 */
final class NativeCore {
    static final String TAG = NativeCore.class.getSimpleName();
    private static final String LIBRARY = "nativehooks";
    // What the library's init returned; 0 when it recognised the runtime.
    static volatile Integer initResult;
    private static volatile String crashPath;
    private static volatile String error;
    private static volatile boolean loaded;

    final long handle;
    final SdkLogger logger;

    private NativeCore(long handle, SdkLogger logger) {
        this.handle = handle;
        this.logger = logger;
    }

    private static native int initNative(long libArtStart, long libArtEnd, long libArtEndX,
            long libArtCompilerStart, long libArtCompilerEnd, long libArtCompilerEndX,
            long libCrashReportStart, long libCrashReportEnd, String callbackClassName,
            String callbackMethodName, long handle, String nativeLoggerClassName,
            String nativeLoggerMethodName, int targetSdkVersion, long primaryOffset,
            long secondaryOffset, long tertiaryOffset, long baseOffset, long extraOffset,
            boolean enableQALogs, boolean inRollout);

    private static native void setPaths(String crashPath, String storagePath, String cachePath);

    /** The file that the library writes a crash report to. */
    static void setCrashPath(String path) {
        crashPath = path;
    }

    /** Loads the library and starts it; false, with the error kept, where that fails. */
    static boolean init(Context context, LifecycleController lifecycle, boolean enableQALogs, String storagePath, String cachePath) {
        try {
            System.loadLibrary(LIBRARY);
            long[] art = mapRange("libart.so");
            long[] compiler = mapRange("libart-compiler.so");
            long[] crash = mapRange("lib" + LIBRARY + ".so");
            Method initMethod = NativeCore.class.getDeclaredMethod("initNative", long.class, long.class, long.class,
                    long.class, long.class, long.class, long.class, long.class, String.class, String.class, long.class,
                    String.class, String.class, int.class, long.class, long.class, long.class, long.class, long.class,
                    boolean.class, boolean.class);
            initMethod.setAccessible(true);
            NativeCore core = new NativeCore(System.identityHashCode(lifecycle), lifecycle.getLogger());
            new NativeInitTask(core, initMethod, art[0], art[1], art[2], compiler[0], compiler[1], compiler[2],
                    crash[0], crash[1], HookRegistry.class.getName(), "onNativeCall", NativeCore.class.getName(),
                    "log", context.getApplicationInfo().targetSdkVersion, new UnsafeOffsets(), enableQALogs).run();
            loaded = initResult != null;
            return HookRegistry.isKnownDevice();
        } catch (Throwable e) {
            error = e.toString();
            return false;
        }
    }

    /** Hands the storage paths to the library once it runs. */
    static void start(LifecycleController lifecycle, Context context, String storagePath, String cachePath) {
        if (loaded) {
            setPaths(crashPath, storagePath, cachePath);
        }
    }

    static String getError() {
        return error;
    }

    static boolean isLoaded() {
        return loaded;
    }

    /** The library's log lines. */
    static void log(String tag, String message) {
        Logger.debug(tag, message);
    }

    // The first start, the last end and the end of the executable part of a library's mappings.
    private static long[] mapRange(String library) throws IOException {
        long[] range = new long[3];
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.endsWith("/" + library)) {
                    continue;
                }
                String[] fields = line.split("\\s+");
                String[] bounds = fields[0].split("-");
                long start = Long.parseLong(bounds[0], 16);
                long end = Long.parseLong(bounds[1], 16);
                if (range[0] == 0) {
                    range[0] = start;
                }
                range[1] = end;
                if (fields[1].contains("x")) {
                    range[2] = end;
                }
            }
        }
        return range;
    }
}
