/*
 * Decides, once per process, whether the SDK may run, and keeps the state behind that decision.
 * The constructor takes one of three paths. A non-primary, non-default process or a device below
 * KitKat becomes ready at once with no disk work. Otherwise it resolves the process name, opens
 * two stores and reads a leftover cache file. It may then add the current id to a
 * preference-backed JSON id set, and it sets optedOut, forced and ready from two more id sets.
 * Later, applyServerConfig can mark the cache ready and stop the core. canRun, log and
 * flushPending read the resulting state.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache {
    private final static String TAG = ConfigCache.class.getSimpleName();

    /**
     * Filled once in the static initializer, and every use reads it by index, so changing the
     * order of entries changes every key, file name and message that uses them.
     */
    private static final String[] STRINGS;

    // string table, masked with a repeating five-value XOR key
    static {
        String[] encoded = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // The output has the same length as the input, so STRINGS[i] is always the decoded form of
        // encoded[i].
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each char with a key chosen by its position mod 5, so the key sequence repeats every
     * five chars; for example index 7 gives 7 % 5 = 2 and uses 95. The result is interned, so
     * equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Set in the constructor and used for the first-character flag and the recency check;
     * flushPending reports it once and then sets it to null.
     */
    CacheRecord primaryRecord = null;
    /**
     * Only its date is read, as the baseline for the 60-second comparison.
     */
    CacheRecord secondaryRecord = null;

    private final Context appContext;
    private final boolean isPrimary;
    /**
     * Stays empty unless the constructor finds this pid among the running processes; empty or not
     * selects which key and file-name form is used.
     */
    private String processName = "";
    private final boolean optedOut;
    private final File cacheFile;
    private String cacheContent = null;
    /**
     * ready and forced change under the instance lock; while ready is true, canRun returns false.
     */
    private boolean ready = false;
    private boolean forced = false;

    /**
     * Order matters here: processName must be resolved before getPrimaryKey, getSecondaryKey and
     * getFileName run, because all three read it, and cacheFile must be assigned before
     * readCacheFile.
     */
    public ConfigCache(Context appContext, LifecycleController sdkState, boolean isDefaultProcess, boolean isPrimary) {
        this.appContext = appContext.getApplicationContext();
        this.isPrimary = isPrimary;

        // This path skips all disk and preference work and sets ready to true, so canRun is false.
        // cacheFile stays null, so the file methods depend on the full constructor path having
        // run.
        if (!isPrimary && !isDefaultProcess) {
            optedOut = false;
            cacheFile = null;
            cacheContent = null;
            forced = false;
            ready = true;
            return;
        }

        // Ends in the same ready state as the path above, but also logs a warning that the SDK
        // cannot run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            optedOut = false;
            cacheFile = null;
            cacheContent = null;
            forced = false;
            ready = true;
            Apptimize.warnCannotRun(STRINGS[40]);
            return;
        }

        // Any failure in the process lookup is swallowed and leaves processName empty, which
        // selects the default key and file-name forms.
        try {
            if (isDefaultProcess) {
                int currentpid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(STRINGS[38]);
                for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                    if (info.pid == currentpid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }


        //
        // load cache records for recency checks
        //
        primaryRecord = FileUtils.openStore(appContext, sdkState, getPrimaryKey());

        if (primaryRecord != null) {
            Logger.debug(TAG, STRINGS[34] + primaryRecord.getDate().getTime() + " " + primaryRecord.getDate() + STRINGS[30] + primaryRecord.getValue());
        }

        secondaryRecord = FileUtils.openWritableStore(appContext, sdkState, getSecondaryKey());

        if (secondaryRecord != null) {
            Logger.debug(TAG, STRINGS[36] + secondaryRecord.getDate().getTime() + " " + secondaryRecord.getDate());
        }

        //
        // check for cache content
        //
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
        // Disk reads are allowed only for this block; the finally restores the saved StrictMode
        // policy even if reading throws.
        try {
            cacheFile = new File(appContext.getCacheDir(), getFileName());
            cacheContent = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }


        //
        // if leftover cache content, commit it
        //
        if (cacheContent != null) {
            // Content found at startup is recorded in the id set first, and then the file is
            // deleted so the next construction does not find it.
            saveCurrentId();

            // delete cache file now that it's saved
            cacheFile.delete();
        }

        //
        // the first character of the primary record's value may flag a special mode
        //
        if (primaryRecord != null && primaryRecord.getValue() != null && primaryRecord.getValue().length() > 0) {
            // Only the first element of the split is compared against the flag value.
            String nameField[] = primaryRecord.getValue().split("");
            if (nameField.length > 0 && nameField[0].equals(STRINGS[33])) {
                cacheContent = STRINGS[37];
                saveCurrentId();
            }
        }

        //
        // if we don't have a config, but we do have a primary that is less than 60 seconds newer than the secondary
        //
        if (cacheContent == null && primaryRecord != null && secondaryRecord != null &&
                (primaryRecord.getDate().getTime() < (secondaryRecord.getDate().getTime() + 60 * 1000))) {
            // This runs only when no earlier step set cacheContent. For example, with the
            // secondary dated 100000 ms, a primary at 150000 passes, since 150000 < 160000, but a
            // primary at 170000 does not.
            cacheContent = STRINGS[35];
            saveCurrentId();
        }


        // Opted out means the current id appears in the set stored under STRINGS[29].
        Set<String> disabledTests = loadIdSet(STRINGS[29]);
        optedOut = disabledTests.contains(ApptimizeUtils.getConstantString());
        Logger.debug(TAG, STRINGS[39] + optedOut + STRINGS[31] + disabledTests);

        // A stored listing of the current id makes forced and ready true from the start, so canRun
        // is false before any server response.
        Set<String> configReceivedTests = loadIdSet(STRINGS[32]);
        forced = configReceivedTests.contains(ApptimizeUtils.getConstantString());
        ready = forced;
    }

    /**
     * Returns null when the file is absent or reading fails. This includes an empty file, where
     * Scanner.next throws NoSuchElementException. Otherwise it returns the text up to the first
     * match of the delimiter.
     */
    public String readCacheFile() {

        if (!cacheFile.exists()) {
            return null;
        }

        Scanner fileScanner = null;
        String fileContent = null;
        try {
            fileScanner = new Scanner(cacheFile, STRINGS[4]);
            fileContent = fileScanner.useDelimiter(STRINGS[6]).next();
        } catch (Exception e) {
            Logger.debug(TAG, STRINGS[5] + ApptimizeUtils.stackTraceToString(e));
            return null;
        } finally {
            if (fileScanner != null) {
                fileScanner.close();
            }
        }

        return fileContent;
    }

    /**
     * Loads the set under one key and adds the id, which does nothing if it is already present. It
     * then writes the set back as a JSON array under the key STRINGS[16].
     */
    private void saveCurrentId() {
        String id = ApptimizeUtils.getConstantString();

        Logger.verbose(TAG, STRINGS[17] + cacheContent);
        Set<String> ids = loadIdSet(STRINGS[15]);
        ids.add(id);

        JSONArray array = new JSONArray(ids);
        saveIdSet(STRINGS[16], array.toString());
    }

    /**
     * Reads id sets from the server response and stores them. Marks this cache ready when the current id is listed.
     *
     * @param testConfig server response
     */
    public void applyServerConfig(JSONObject testConfig) {
        // Parsed before the try so the finally block can use it even if saving the received set
        // throws.
        Set<String> disabledIds = parseIdSet(testConfig, STRINGS[2]);
        try {
            Set<String> receivedConfig = parseIdSet(testConfig, STRINGS[1]);
            JSONArray array = new JSONArray(receivedConfig);
            saveIdSet(STRINGS[0], array.toString());
        } finally {
            // Because this sits in the finally block, the readiness check runs even when saving
            // fails.
            if (disabledIds.contains(ApptimizeUtils.getConstantString())) {
                boolean wasNotReady;
                // wasNotReady is captured under the lock, so only the call that changes ready from
                // false to true calls stopCore; later calls find it already true.
                synchronized (this) {
                    wasNotReady = !ready;
                    ready = true;
                    forced = true;
                }
                if (wasNotReady) {
                    Apptimize.stopCore();
                }
            }
        }
    }

    /**
     * Builds the name from a prefix, the process name when one was found, and the current id, so
     * each process uses its own cache file.
     */
    private String getFileName() {
        if (processName.equals("")) {
            return STRINGS[19] + ApptimizeUtils.getConstantString();
        } else {
            return STRINGS[18] + processName + "" + ApptimizeUtils.getConstantString();
        }
    }

    private String getPrimaryKey() {

        String name;

        if (processName.equals("")) {
            name = STRINGS[14];
        } else {
            name = STRINGS[13] + processName;
        }

        return name;
    }

    private String getFolderName() {
        return STRINGS[28];
    }

    private String getSecondaryKey() {

        String name;

        if (processName.equals("")) {
            name = STRINGS[11];
        } else {
            name = STRINGS[12] + processName;
        }

        return name;
    }

    /**
     * Synchronized so it sees values written by setReady and applyServerConfig on other threads.
     */
    public synchronized boolean getReady() {
        return ready;
    }

    public String getCachePath(Context appContext) {
        return FileUtils.getFile(appContext, getPrimaryKey()).getAbsolutePath();
    }

    public String getStoragePath(Context appContext) {

        // AppFlags.useStorageDir selects the folder under the Android storage file; otherwise the
        // folder comes from FileUtils.getFile.
        File fl = AppFlags.useStorageDir ? new File(AndroidUtils.getStorageFile(), getFolderName()) : FileUtils.getFile(appContext, getFolderName());
        return fl.getAbsolutePath();
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Prints nothing and returns false while not ready. Once ready, it prefixes the message with a
     * mode label, where forced takes precedence over isPrimary, followed by any cache content.
     */
    public boolean log(ApptimizeOptions.LogLevel logLevel, String TAG, String message) {

        if (getReady()) {
            String modeDisplay = "";
            if (forced) {
                modeDisplay = STRINGS[25] + ApptimizeUtils.getConstantString() + STRINGS[24];
            } else if (isPrimary) {
                modeDisplay = STRINGS[20];
            } else {
                modeDisplay = STRINGS[23];
            }

            String cacheDisplay = "";
            if (cacheContent != null) {
                cacheDisplay = STRINGS[22] + cacheContent + "";
            }

            String fullmessage = modeDisplay + cacheDisplay + STRINGS[21] + message;

            // A level with no matching case prints nothing, but the method still returns true.
            switch (logLevel) {
                case VERBOSE:
                    Logger.printVerbose(TAG, fullmessage);
                    break;
                case DEBUG:
                    Logger.printDebug(TAG, fullmessage);
                    break;
                case INFO:
                    Logger.printInfo(TAG, fullmessage);
                    break;
                case WARNING:
                    Logger.printWarning(TAG, fullmessage);
                    break;
                case ERROR:
                    Logger.printError(TAG, fullmessage);
                    break;
                default:
                    // do nothing
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * Overwrites the file with the encoded bytes and returns false if writing or closing fails.
     * Because of the return inside the finally, a close failure gives false even after a
     * successful write. The outer finally restores the StrictMode policy on every path.
     */
    public synchronized boolean writeCacheFile(String content) {
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fileStream = null;
            try {
                fileStream = new FileOutputStream(cacheFile);
                byte[] contentBytes = content.getBytes(STRINGS[3]);
                fileStream.write(contentBytes, 0, contentBytes.length);
                fileStream.flush();
            } catch (IOException e) {
                return false;
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e2) {
                        return false;
                    }
                }
            }
            return true;
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }

    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }

    /**
     * True only when not opted out and not yet ready; becoming ready through either the
     * constructor or applyServerConfig stops the SDK from running.
     */
    synchronized public boolean canRun() {
        return !optedOut && !ready;
    }

    /**
     * A missing preference gives an empty set. Malformed JSON is logged, and the set is returned
     * with whatever entries were added before the error.
     */
    synchronized private Set<String> loadIdSet(String key) {
        Set<String> idSet = new HashSet<String>();

        String jsonSetStr = Preferences.getInstance().getString(appContext, key, null);

        if (jsonSetStr != null) {
            try {
                JSONArray array = new JSONArray(jsonSetStr);
                for (int i = 0; i < array.length(); i++) {
                    idSet.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.error(TAG, STRINGS[41], e);
            }
        }
        return idSet;
    }

    synchronized private void saveIdSet(String key, String jsonSet) {
        Preferences.getInstance().putString(appContext, key, jsonSet);
    }

    /**
     * An absent or non-array key gives an empty set. An entry that fails to read is logged and
     * skipped without dropping the others.
     */
    private static Set<String> parseIdSet(JSONObject results, String key) {
        Set<String> stringSet = new HashSet<String>();
        JSONArray ids = results.optJSONArray(key);
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                try {
                    stringSet.add(ids.getString(i));
                } catch (JSONException e) {
                    Logger.error(TAG, STRINGS[10], e);
                }
            }
        }
        return stringSet;
    }

    /**
     * The primary record is reported once and then cleared, but the cache state is reported on
     * every call. When cacheContent is null or empty and optedOut is true, it sends the report
     * with no properties.
     */
    public void flushPending(LifecycleController sdkState) {
        if (primaryRecord != null) {
            Map<String,String> props = new HashMap<String, String>();
            if (primaryRecord.getValue() != null && primaryRecord.getValue().length() > 0) {
                props.put(STRINGS[26], primaryRecord.getValue());
            }

            sdkState.errorReporter().report(ErrorCode.PRIMARY_CACHE_RECORD, props);
            primaryRecord = null;
        }

        if (cacheContent != null && !cacheContent.isEmpty()) {
            Map<String,String> props = new HashMap<String, String>();
            props.put(STRINGS[27], cacheContent);
            sdkState.errorReporter().report(ErrorCode.CACHE_STATE, props);
        } else if (optedOut) {
            sdkState.errorReporter().report(ErrorCode.CACHE_STATE);
        }
    }

    /**
     * Opens the store for each file in the files directory whose name starts with any of the three
     * prefixes. A null or empty listing does nothing.
     */
    public static void update(Context appContext, LifecycleController sdkState) {
        File[] files = FileUtils.filesDir(appContext).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(STRINGS[7]) || file.getName().startsWith(STRINGS[9]) || file.getName().startsWith(STRINGS[8])) {
                    FileUtils.openStore(appContext, sdkState, file.getName());
                }
            }
        }

    }
}
