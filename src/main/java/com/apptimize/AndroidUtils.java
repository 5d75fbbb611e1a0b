/*
 * Static Android helpers for the library: a string table built at class load, version checks
 * backed by Preferences, and activity and process lookups through PackageManager, ActivityManager
 * and reflection. It also covers a debuggable-or-signer check, CPU ABI tests, clipboard reads and
 * posting work to the main thread. firstRun, versionChanged, debuggable and cpuAbi are cached in
 * static fields after their first computation. Every package info query goes through
 * getPackageInfo, which counts down Flags.packageInfoCallsLeft and can throw a RuntimeException,
 * so its callers here catch that alongside NameNotFoundException. Most failures are logged and
 * turned into a default result instead of being thrown.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AndroidUtils {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String logTag = AndroidUtils.class.getSimpleName();

    /**
     * Position-indexed table filled once in the static initializer. It supplies preference keys,
     * log messages, and the class, method and field names used by reflection.
     */
    final private static String strings[];

    static {
        // The table must be complete before anything reads strings. Static initializers run in
        // textual order, so signatureTokens, declared further down, is built only after this block
        // has assigned the array.
        final String decoded[] = new String[56];
        decoded[ 0] = decode("");
        decoded[ 1] = decode("");
        decoded[ 2] = decode("");
        decoded[ 3] = decode("");
        decoded[ 4] = decode("");
        decoded[ 5] = decode("");
        decoded[ 6] = decode("");
        decoded[ 7] = decode("");
        decoded[ 8] = decode("");
        decoded[ 9] = decode("");
        decoded[10] = decode("");
        decoded[11] = decode("");
        decoded[12] = decode("");
        decoded[13] = decode("");
        decoded[14] = decode("");
        decoded[15] = decode("");
        decoded[16] = decode("");
        decoded[17] = decode("");
        decoded[18] = decode("");
        decoded[19] = decode("");
        decoded[20] = decode("");
        decoded[21] = decode("");
        decoded[22] = decode("");
        decoded[23] = decode("");
        decoded[24] = decode("");
        decoded[25] = decode("");
        decoded[26] = decode("");
        decoded[27] = decode("");
        decoded[28] = decode("");
        decoded[29] = decode("");
        decoded[30] = decode("");
        decoded[31] = decode("");
        decoded[32] = decode("");
        decoded[33] = decode("");
        decoded[34] = decode("");
        decoded[35] = decode("");
        decoded[36] = decode("");
        decoded[37] = decode("");
        decoded[38] = decode("");
        decoded[39] = decode("");
        decoded[40] = decode("");
        decoded[41] = decode("");
        decoded[42] = decode("");
        decoded[43] = decode("");
        decoded[44] = decode("");
        decoded[45] = decode("");
        decoded[46] = decode("");
        decoded[47] = decode("");
        decoded[48] = decode("");
        decoded[49] = decode("");
        decoded[50] = decode("");
        decoded[51] = decode("");
        decoded[52] = decode("");
        decoded[53] = decode("");
        decoded[54] = decode("");
        decoded[55] = decode("");
        strings = decoded;
    }

    // Reverses the XOR applied to the string table.
    private static String decode(String encoded) {
        // XORs each character with one of five keys, chosen by its position modulo 5. For example,
        // index 7 gives 7 % 5 = 2, which uses key 67. Applying the same XOR twice returns the
        // input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal table entries share one String object.
        return new String(chars).intern();
    }

    /**
     * Returns the stored value, or null while it isn't loaded yet; in that case a listener
     * is registered that fills the reference once preferences are loaded.
     */
    @SuppressWarnings("JavaDoc")
    public static String loadStoredString(Context context, LifecycleController lifecycle) {
        // Uses the application context, so the listener registered below isn't tied to a
        // shorter-lived context such as an activity.
        final Context ctx = context.getApplicationContext();
        // An AtomicReference is handed to ReferenceLoadListener so that the load callback has
        // somewhere to write the value.
        final AtomicReference<String> ret = new AtomicReference<>(null);

        ret.set(Preferences.getInstance().getString(ctx, strings[52], null));
        if (ret.get() == null) {
            Preferences.getInstance().afterLoad(ctx, new ReferenceLoadListener(ret));
        }

        return ret.get();
    }

    //true if no version was stored before
    private static Boolean firstRun = null;
    //true if the stored version differs from the current one
    private static Boolean versionChanged = null;

    // Tokens that must all appear in a signing certificate's subject name.
    private static final Set<String> signatureTokens = new HashSet<>(Arrays.asList(
        strings[54],
        strings[53],
        strings[55]));

    /**
     * Null when no main looper exists. runOnMainThread then falls back to Dispatch.executor.
     */
    private static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper())
        : null;

    /**
     * Cached by isDebuggable under the class lock. Null means it has not been computed yet.
     */
    private static Boolean debuggable;

    /**
     * Null until the first getCpuAbi call stores the ABI.
     */
    private static String cpuAbi;

    /**
     * Returns true if this is the first run
     */
    @SuppressWarnings("JavaDoc")
    public static boolean isFirstRun(Context context, LifecycleController lifecycle) {
        // checkVersion sets both firstRun and versionChanged, so a later isVersionChanged call
        // does not repeat the package lookup.
        if (firstRun == null) {
            checkVersion(context, lifecycle);
        }

        // Safe to unbox: checkVersion assigns false to firstRun before any early return, so it is
        // never null here.
        return firstRun;
    }

    /**
     * Returns true if the app version differs from the stored one.
     */
    @SuppressWarnings("JavaDoc")
    public static boolean isVersionChanged(Context context, LifecycleController lifecycle) {
        if (versionChanged == null) {
            checkVersion(context, lifecycle);
        }

        return versionChanged;
    }

    // Compares the app version with the stored one and sets firstRun and versionChanged.
    private static void checkVersion(Context context, LifecycleController lifecycle) {
        // Both flags default to false first. A failed package lookup therefore leaves them
        // non-null and reports neither a first run nor a version change.
        firstRun = false;
        versionChanged = false;

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.info(logTag, strings[24], e);
            return;
        }

        // The version key combines name and code; for example, versionName "2.1" with versionCode
        // 14 gives "2.1 14". A change in either part counts as a version change.
        String version = packageInfo.versionName + " " + packageInfo.versionCode;

        String storedVersion = Preferences.getInstance().getString(context, strings[23], null);

        // When nothing was stored, this is both a first run and a version change. The current
        // version is then written to preferences so later checks have a value.
        firstRun = (storedVersion == null);
        if (storedVersion == null || !version.equals(storedVersion)) {
            versionChanged = true;
            Preferences.getInstance().putString(context, strings[25], version);
        }
    }

    /**
     * Reads the same preference key that ValueLoadListener writes. Returns null when nothing is
     * stored.
     */
    public static String getStoredString(Context context) {
        return Preferences.getInstance().getString(context, strings[0], null);
    }


    /**
     * The write is deferred until preferences have loaded, through ValueLoadListener.
     */
    public static void registerListener(Context context, final String value) {
        Preferences.getInstance().afterLoad(context, new ValueLoadListener(value));
    }

    /**
     * Returns whether the current thread is the main (UI) thread
     */
    public static boolean isMainThread() {
        // Compares loopers by identity. A thread without a looper gets null from myLooper, which
        // differs from the main looper whenever one exists.
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper == Looper.myLooper();
    }

    /**
     * Does the activity found for the context have window focus?
     */
    @SuppressWarnings("JavaDoc")
    public static boolean isAppFocused(Context context) {
        // False when no activity is found for the context, or when that activity lacks window
        // focus.
        Activity activity = findActivity(context);
        return (activity != null && activity.hasWindowFocus());
    }

    /**
     * Finds an activity from a context: the context itself, its base context, or the first
     * entry found by reflection whose flag field is false.
     */
    @SuppressWarnings({"JavaDoc", "unchecked"})
    public static Activity findActivity(Context context) {
        // Only the context itself and one level of base context are checked directly. Deeper
        // wrapper chains fall through to the reflective lookup.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        // The reflective lookup runs only when SdkCore grants it. The finally block calls
        // endActivityLookup whether an activity is returned, nothing is found, or an exception is
        // logged.
        if (SdkCore.tryStartActivityLookup()) {
            try {
                Class<?> holderClass = Class.forName(strings[32]);
                // Invokes a static no-argument method named in the table to get a holder object.
                // It then reads a map field from that holder, made accessible by reflection.
                Object holder = holderClass.getMethod(strings[33]).invoke(null);
                Field mapField = holderClass.getDeclaredField(strings[43]);
                mapField.setAccessible(true);
                Object entries = mapField.get(holder);
                if (entries == null) {
                    return null;
                }
                // Returns the activity field of the first entry, in the map's iteration order,
                // whose boolean flag field is false. If every flag is true, the loop ends and null
                // is returned.
                for (Object entry : ((Map<Object, Object>) entries).values()) {
                    Class<?> entryClass = entry.getClass();
                    Field flagField = entryClass.getDeclaredField(strings[42]);
                    flagField.setAccessible(true);
                    if (!flagField.getBoolean(entry)) {
                        Field activityField = entryClass.getDeclaredField(strings[41]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(entry);
                    }
                }
            } catch (ClassNotFoundException e) {
                Logger.error(logTag, strings[37], e);
            } catch (NullPointerException e) {
                Logger.error(logTag, strings[35], e);
            } catch (NoSuchMethodException e) {
                Logger.error(logTag, strings[36], e);
            } catch (InvocationTargetException e) {
                Logger.error(logTag, strings[39], e);
            } catch (IllegalAccessException e) {
                Logger.error(logTag, strings[31], e);
            } catch (NoSuchFieldException e) {
                Logger.error(logTag, strings[40], e);
            } catch (ClassCastException e) {
                Logger.error(logTag, strings[38], e);
            } catch (Exception e) {
                // The catch-all logs any other exception. Every failure path ends in returning
                // null.
                Logger.error(logTag, strings[34], e);
            } finally {
                SdkCore.endActivityLookup();
            }
        }
        return null;
    }

    /**
     * Is this a debuggable application, or one signed with a certificate whose subject
     * contains all signature tokens? The result is cached.
     */
    public static synchronized boolean isDebuggable(Context context, LifecycleController lifecycle) {
        // Computed once per process and then cached, including a false result.
        if (debuggable == null) {
            debuggable = isTrustedSigner(context, lifecycle);
        }
        return debuggable;
    }

    private static boolean isTrustedSigner(Context context, LifecycleController lifecycle) {
        // Checks if applicationInfo parameter FLAG_DEBUGGABLE is set.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES is requested so that packageInfo.signatures is filled. Failing to get
            // the package info or a certificate factory means the answer is false.
            packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.debug(logTag, strings[7], e);
            return false;
        }

        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance(strings[6]);
        } catch (CertificateException e) {
            Logger.debug(logTag, strings[5], e);
            return false;
        }

        // Each signature is parsed as a certificate. One that fails to parse is logged at verbose
        // level and skipped, and the loop goes on to the next.
        for (Signature packageSignature : packageInfo.signatures) {
            try {
                X509Certificate cert = (X509Certificate) certificateFactory
                    .generateCertificate(new ByteArrayInputStream(packageSignature.toByteArray()));
                // The subject name is split into pieces and collected in a set. The signer
                // qualifies only if that set contains every entry of signatureTokens.
                if (new HashSet<>(Arrays
                    .asList(cert.getSubjectX500Principal().getName().split(""))).containsAll(signatureTokens)) {
                    return true;
                }
                // For a debuggable package whose certificate did not qualify, the certificate is
                // handed to the error reporter, but only when a lifecycle was passed.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    if (lifecycle != null) {
                        lifecycle.errorReporter().set(Events.CERTIFICATE, new CertificateValue(cert));
                    }
                }
            } catch (CertificateException e) {
                Logger.verbose(logTag, strings[8], e);
            }
        }

        return false;
    }

    /**
     * Select a name for this device: the name set via options if there is one, otherwise
     * the model followed by the first six characters of the given string.
     * @return an appropriate device name
     */
    public static String getDeviceName(ApptimizeOptions options, String deviceName) {
        // deviceName must have at least six characters, or substring throws. For example, model
        // "M" and "a1b2c3d4" give "M a1b2c3".
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        return Build.MODEL + " " + deviceName.substring(0,6);
    }


    public static JSONObject buildDeviceInfo(Context context, boolean flag) throws JSONException {
        // Builds an object with five keys. Only the OS release, the boolean flag and the app
        // version from getAppVersion vary from call to call or device to device.
        JSONObject ret = new JSONObject();
        ret.put(strings[46], strings[45]);
        ret.put(strings[47], strings[49]);
        ret.put(strings[48], Build.VERSION.RELEASE);
        ret.put(strings[44], flag);
        ret.put(strings[50], getAppVersion(context));
        return ret;
    }

    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        // Before API 21 only the single CPU_ABI field exists. From API 21 on, the first entry of
        // SUPPORTED_ABIS is the most preferred ABI.
        if (Build.VERSION.SDK_INT < 21) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbi;
    }

    public static boolean isAbiFamilyMatch() {
        String abi = getCpuAbi();
        if (abi.startsWith(strings[16])) {
            // A family match needs the prefix, excludes one exact ABI, and also excludes anything
            // that isAbiVariantMatch accepts.
            return !abi.equals(strings[17]) && !isAbiVariantMatch();
        }
        return false;
    }

    public static boolean isAbiVariantMatch() {
        String abi = getCpuAbi();
        return abi.equals(strings[10]) || abi.startsWith(strings[9]);
    }

    public static boolean isAbiSuffixMatch() {
        return getCpuAbi().endsWith(strings[18]);
    }

    public static boolean isAbiExactMatch() {
        return getCpuAbi().equals(strings[1]);
    }

    private static ClipData getClipData(final Context context) {
        // Returns null without touching the clipboard service when SdkCore has disabled clipboard
        // access.
        if (SdkCore.isClipboardDisabled()) {
            return null;
        }
        // On the main thread the clipboard is read directly. Any other thread hands the read to
        // ClipDataThread and waits for it.
        if (isMainThread()) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(strings[12]);
                if (clipboardManager == null) {
                    Logger.warn(logTag, strings[13]);
                    return null;
                }
                //noinspection UnnecessaryLocalVariable
                ClipData clipData = clipboardManager.getPrimaryClip();
                return clipData;
            } catch (SecurityException e) {
                Logger.warn(logTag, strings[11]);
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            final AtomicReference<ClipData> clipDataAtomicReference = new AtomicReference<>(null);
            final Thread thread = new ClipDataThread(context, clipDataAtomicReference);
            thread.start();

            // Block until the reading thread has set the reference
            try {
                // join blocks until the reader thread ends, so the reference then holds its clip,
                // or null if the read failed.
                thread.join();
            } catch (InterruptedException ignore) {
                Logger.debug(logTag, strings[14]);
                Thread.interrupted();
                return null;
            }
            return clipDataAtomicReference.get();
        }
    }

    public static String getClipboardText(Context context) {
        final ClipData clipData = getClipData(context);
        // Missing or empty clip data yields null. Only the first item is read, and an item without
        // text also yields null.
        if (clipData == null || clipData.getItemCount() == 0) {
            Logger.info(logTag, strings[19]);
            return null;
        }

        CharSequence charSequence = clipData.getItemAt(0).getText();
        return charSequence == null ? null : charSequence.toString();
    }

    public static boolean isMainProcess(Context context) {
        final PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfo(context, 0);
            // This is the main process when its name, found by pid, equals the application's
            // process name. Any lookup failure counts as not main.
            return packageInfo.applicationInfo.processName.equals(getProcessName(context));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.notice(logTag, strings[51]);
        }
        return false;
    }

    /**
     * Returns true if the manifest declares an activity in a process other than the
     * application's process, or if that can't be determined.
     */
    public static boolean hasActivityInOtherProcess(Context context) {
        // Any lookup failure, including a runtime exception inside the loop, returns true.
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : packageInfo.activities) {
                if (!activity.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.notice(logTag, strings[15]);
            return true;
        }
        return false;
    }

    public static String getProcessName(Context context) {
        // Finds this process by matching its pid among the running processes. Returns an empty
        // name when the list is null or no pid matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(strings[2]);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            Logger.warn(logTag, strings[3]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }

        Logger.warn(logTag, strings[4]);
        return "";
    }

    public static String getServiceProcessName(Context context, String serviceName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            // Matches the service by its declared name. When nothing matches, a warning naming the
            // service is logged and an empty name is returned.
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceName)) {
                        return serviceInfo.processName;
                    }
                }
            }
            Logger.warn(logTag, strings[28] + serviceName + strings[26]);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.notice(logTag, strings[27]);
        }

        return "";
    }

    public static String getAppVersion(Context context) {
        String ret;
        try {
            PackageInfo packageInfo = getPackageInfo(context, 0);
            // On failure, a fixed fallback from the table is returned instead of the version name.
            ret = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.info(logTag, strings[29], e);
            ret = strings[30];
        }

        return ret;
    }

    public static String getManufacturerModel() {
        String manufacturer = Build.MANUFACTURER;
        // Capitalizes only the first letter; for example, manufacturer "acme" and model "X1" give
        // "Acme X1". An empty manufacturer would make charAt(0) throw.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer =
                    Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        // A null activity counts as not enabled. Only the activity's class is checked for the
        // annotation.
        return activity != null
                && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    public static void runOnMainThread(final BaseTask task) {
        TaskRunnable runnable = new TaskRunnable(task);

        // Posted to the main looper when there is one. Otherwise the task runs on
        // Dispatch.executor, off the main thread.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            Dispatch.executor.submit(runnable);
        }
    }

    public static File getStorageFile() {
        // Relaxes StrictMode disk writes for this thread while the file is built. The finally
        // block restores the previous policy even if File construction throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), strings[22]);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    @SuppressWarnings("deprecation")
    public static void tagThreadForTraffic() {
        // Move the tag out of the range -256..-1
        int currentId = (int)Thread.currentThread().getId();
        // Adds 100 until the id leaves the range. For example, -150 becomes -50, which is still
        // inside, and then 50.
        while (currentId >= -256 && currentId <= -1) {
            currentId += 100;
        }
        TrafficStats.setThreadStatsTag(currentId);
    }

    /**
     * The separator goes only between elements. An empty collection gives an empty result.
     */
    public static String join(Collection<String> elements, String separator) {
        StringBuilder joined = new StringBuilder();
        Iterator<String> iter = elements.iterator();
        while (iter.hasNext()) {
            joined.append(iter.next());
            if (iter.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }

    public static Date toDate(Long millisecondsSinceEpoch) {
        // The Long is unboxed, so a null argument throws NullPointerException.
        return new Date(millisecondsSinceEpoch);
    }

    /**
     * Calls getPackageInfo, but first counts down the remaining allowed calls.
     * If the count reaches 0, it logs and throws an exception.
     */
    public static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        // The counter counts down only while it is positive. The call that brings it to 0 throws
        // instead of querying, and once it is 0 or below, calls go through without limit. For
        // example, with 2 left, the first call leaves 1 and succeeds, and the second reaches 0 and
        // throws.
        if (Flags.packageInfoCallsLeft > 0) {
            if (--Flags.packageInfoCallsLeft == 0) {
                Logger.fatal(logTag, strings[20]);
                throw new RuntimeException(strings[21]);
            }
        }

        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    // Fills the reference with the stored string once the preferences are loaded.
    static final class ReferenceLoadListener implements Preferences.LoadListener {
        private final AtomicReference<String> reference;

        ReferenceLoadListener(AtomicReference<String> reference) {
            this.reference = reference;
        }

        @Override
        public void onLoaded(Context context) {
            // Rereads the same key that loadStoredString tried before preferences were loaded.
            reference.set(Preferences.getInstance().getString(context, strings[52], null));
        }
    }

    // Stores the value once the preferences are loaded.
    static final class ValueLoadListener implements Preferences.LoadListener {
        private final String value;

        ValueLoadListener(String value) {
            this.value = value;
        }

        @Override
        public void onLoaded(Context context) {
            // Writes under the key that getStoredString reads.
            Preferences.getInstance().putString(context, strings[0], value);
        }
    }

    // Reads the clipboard on a thread of its own, with a looper, for a caller off the main thread.
    static final class ClipDataThread extends Thread {
        private final Context context;
        private final AtomicReference<ClipData> reference;

        ClipDataThread(Context context, AtomicReference<ClipData> reference) {
            this.context = context;
            this.reference = reference;
        }

        @Override
        public void run() {
            // Gives this thread a looper of its own before it touches the clipboard service.
            Looper.prepare();
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(strings[12]);
                if (clipboardManager == null) {
                    Logger.warn(logTag, strings[13]);
                    return;
                }
                // When the manager is null or an exception is caught, the reference stays null,
                // and getClipData returns that null.
                reference.set(clipboardManager.getPrimaryClip());
            } catch (SecurityException | NullPointerException e) {
                Logger.warn(logTag, strings[11]);
            }
        }
    }
}
