/*
 * SdkCore holds the collaborators of one running SDK instance: data store, listener hub, lifecycle
 * controller, context, two storages, options and properties. Most public calls are forwarded to
 * the DataStore, and each attribute change is followed by a notification on the listener hub.
 * Running a test looks up a public no-argument variant method on the test object by reflection and
 * falls back to baseline() when the method is unusable. Reading a variable checks the stored
 * entry's type before returning it. Static helpers validate configuration Properties and read
 * options from them, clamping polling intervals to at least 3000 ms.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkCore {
    /**
     * Message fragments and property names, read only by fixed index, so inserting or reordering
     * an entry shifts every later index and changes which text each call site uses.
     */
    private static final String[] strings;
    private static final String tag;
    /**
     * This is the only static table value that is neither final nor private, so any code can
     * reassign it after class load.
     */
    public static String keyPrefix;
    /**
     * Whitelist of property names for validateProperties. It is wrapped unmodifiable so no caller
     * can widen it at run time.
     */
    static final Set<String> allowedKeys;
    /**
     * Maps a raw property value to the value returned by resolveFirstValueOption. modeMap and
     * levelMap below play the same role for the mode and level options, all through
     * lookupMappedValue.
     */
    static final Map<String, String> firstValueMap;
    static final Map<String, String> modeMap;
    static final Map<String, String> levelMap;
    private final Context context;
    private final DataStore dataStore;
    private final boolean enabled;
    private final MessageHandler listenerHub;
    private final String appKey;
    private final ApptimizeOptions options;
    private final DataSource primaryStorage;
    private final Properties properties;
    private final DataSource secondaryStorage;
    private final LifecycleController lifecycle;

    static {
        // Encoded string table, decoded once at class load
        strings = new String[] {
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))
        };
        // Log tag for every Logger call in this class; it is the simple class name.
        tag = SdkCore.class.getSimpleName();
        keyPrefix = decode(toChars(""));

        Set<String> keys = new HashSet<>();
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        allowedKeys = Collections.unmodifiableSet(keys);

        Map<String, String> map = new HashMap<>();
        map.put(decode(toChars("")), decode(toChars("")));
        map.put(decode(toChars("")), decode(toChars("")));
        firstValueMap = Collections.unmodifiableMap(map);

        map = new HashMap<>();
        map.put(decode(toChars("")), decode(toChars("")));
        map.put(decode(toChars("")), decode(toChars("")));
        modeMap = Collections.unmodifiableMap(map);

        map = new HashMap<>();
        map.put(decode(toChars("")), decode(toChars("")));
        map.put(decode(toChars("")), decode(toChars("")));
        levelMap = Collections.unmodifiableMap(map);
    }

    /**
     * Stores the collaborators without checking them for null. Every field is final, so the
     * enabled state and storages are fixed for the life of the instance.
     */
    public SdkCore(DataStore dataStore, MessageHandler listenerHub, LifecycleController lifecycle, Context context, String appKey, DataSource primaryStorage, DataSource secondaryStorage, ApptimizeOptions options, Properties properties, boolean isEnabled) {
        int flag = LifecycleController.flag;
        this.dataStore = dataStore;
        this.listenerHub = listenerHub;
        this.lifecycle = lifecycle;
        this.context = context;
        this.appKey = appKey;
        this.primaryStorage = primaryStorage;
        this.secondaryStorage = secondaryStorage;
        this.options = options;
        this.properties = properties;
        this.enabled = isEnabled;
        if (flag != 0) {
            Counter.value++;
        }
    }

    /**
     * Returns the RuntimeException thrown by the variant, or by the fallback, instead of throwing
     * it, so the caller decides whether to rethrow; null means a variant or baseline ran. With no
     * request, the default name from the table is used.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest test, TestRequest testRequest, String testName, DataStore dataStore) {
        int flag = LifecycleController.flag;
        String methodName = strings[13];
        // Catches a RuntimeException from any step, including baseline() itself or a null test,
        // and hands it back to the caller.
        try {
            if (testRequest != null) {
                methodName = testRequest.getMethodName();
            }
            Method method;
            try {
                // getMethod finds only public methods, inherited ones included, that take no
                // parameters.
                method = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;
                String oldStyleMethodName = null;
                String reportedName = methodName;
                // Only the first marker found is handled. A name holding both markers gets just
                // the first replacement. The first branch logs the name as requested, the second
                // logs the rewritten one.
                if (methodName.contains(strings[25])) {
                    oldStyleMethodName = methodName.replace(strings[9], strings[19]);
                } else if (methodName.contains(strings[28])) {
                    oldStyleMethodName = methodName.replace(strings[16], strings[33]);
                    reportedName = oldStyleMethodName;
                }
                if (oldStyleMethodName != null) {
                    try {
                        method = test.getClass().getMethod(oldStyleMethodName);
                        methodName = oldStyleMethodName;
                    } catch (NoSuchMethodException e2) {
                        method = null;
                    }
                }
                // Neither the requested name nor the rewritten one resolved, so the baseline runs
                // instead.
                if (method == null) {
                    Logger.warn(tag, strings[35] + reportedName + strings[8] + testName + strings[34]);
                    methodName = strings[21];
                    test.baseline();
                    return null;
                }
            }
            if (testRequest != null) {
                Logger.debug(tag, strings[32] + testName + strings[14] + methodName + strings[26]);
            }
            // Any declared throwable that is not a RuntimeException subtype sends the call to
            // baseline. For example, a method declaring throws IOException is skipped, while
            // throws IllegalStateException is accepted.
            Class<?>[] exceptionTypes = method.getExceptionTypes();
            for (int index = 0; index < exceptionTypes.length; index++) {
                if (!RuntimeException.class.isAssignableFrom(exceptionTypes[index])) {
                    Logger.warn(tag, strings[29] + methodName + strings[20] + testName + strings[37]);
                    methodName = strings[24];
                    test.baseline();
                    return null;
                }
                if (flag != 0) {
                    break;
                }
            }
            // Marks the test as accessed before invoking it, so a variant that then throws is
            // still recorded. Calls with no request or no data store skip this step.
            if (testRequest != null && dataStore != null) {
                dataStore.markAccessed(Config.buildKey(strings[27], null, testName));
            }
            try {
                // Called with no arguments, which matches the zero-parameter lookup above.
                method.invoke(test);
                return null;
            } catch (IllegalAccessException e) {
                Logger.error(tag, strings[38] + methodName + strings[36] + testName + strings[12], e);
                methodName = strings[11];
                test.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // The variant's own exception arrives wrapped. A RuntimeException is unwrapped and
                // returned; any other cause, such as an Error, is only logged and null is
                // returned.
                if (e.getCause() instanceof RuntimeException) {
                    Logger.error(tag, strings[10] + methodName + strings[23] + testName + strings[18], e);
                    return (RuntimeException) e.getCause();
                }
                Logger.error(tag, strings[15] + methodName + strings[7] + testName + strings[30], e);
                return null;
            }
        } catch (RuntimeException e) {
            Logger.error(tag, strings[31] + methodName + strings[22] + testName + strings[17], e);
            return e;
        }
    }

    /**
     * Looks up the stored entry for the test name and uses it as the request only when it is a
     * TestRequest. Otherwise the request stays null and invokeTestMethod runs its default method
     * name.
     */
    public RuntimeException runTestByName(String testName, ApptimizeTest testInterface) {
        TestRequest testRequest = null;
        try {
            String objectId = Config.buildKey(strings[54], null, testName);
            ServerValue localChange = this.dataStore.getEntry(objectId);
            if (localChange == null) {
                Logger.verbose(tag, strings[58] + testName + strings[55]);
                if (LifecycleController.flag != 0) {
                    Logger.debug(tag, strings[57] + testName + strings[59]);
                }
            } else if (localChange instanceof TestRequest) {
                testRequest = (TestRequest) localChange;
            } else {
                Logger.debug(tag, strings[57] + testName + strings[59]);
            }
        } catch (Exception e) {
            Logger.severe(tag, strings[56], e);
            try {
                testInterface.baseline();
                return null;
            } catch (RuntimeException e2) {
                return e2;
            }
        }
        return invokeTestMethod(testInterface, testRequest, testName, this.dataStore);
    }

    /**
     * Reads the global engine, so this is false until an engine has been created and assigned
     * there.
     */
    public static boolean isFullyEnabled() {
        SdkCore engine = Apptimize.engine;
        return engine != null && engine.isEnabled();
    }

    // Taken while a reflective lookup of the current activity runs, so that only one runs at a time.
    private static final AtomicBoolean activityLookupBusy = new AtomicBoolean();

    /**
     * Only the caller that flips the flag from false to true gets true. That caller must call
     * endActivityLookup afterwards, ideally in a finally block, or every later lookup is refused.
     */
    public static boolean tryStartActivityLookup() {
        return activityLookupBusy.compareAndSet(false, true);
    }

    /**
     * Clears the flag unconditionally, even when the caller did not win tryStartActivityLookup.
     */
    public static void endActivityLookup() {
        activityLookupBusy.set(false);
    }

    /** The clipboard is read only while the SDK is enabled. */
    public static boolean isClipboardDisabled() {
        return !isFullyEnabled();
    }

    public DataStore getDataStore() {
        return this.dataStore;
    }

    public MessageHandler getListenerHub() {
        return this.listenerHub;
    }

    public ApptimizeController getController() {
        return this.lifecycle.getController();
    }

    public void trackEvent(String eventName) {
        this.dataStore.trackEvent(eventName);
    }

    public void trackEvent(String eventName, double value) {
        this.dataStore.trackEvent(eventName, value);
    }

    public void trackValue(String eventName, double eventValue) {
        this.dataStore.trackValue(eventName, eventValue);
    }

    public void trackEvent(String eventName, EventData eventData, Map<String, Object> attributes) {
        // The attributes are copied, so later changes to the caller's map do not reach the store.
        // A null map fails here with NullPointerException from the HashMap constructor.
        this.dataStore.trackEvent(eventName, eventData, new HashMap<>(attributes));
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(ApptimizeVar<T> apptimizeVar) {
        Object defaultObject = ApptimizeVars.defaultValueOf(apptimizeVar);
        String variableName = ApptimizeVars.keyOf(apptimizeVar);
        ServerValue serverData = this.dataStore.getEntry(variableName);
        if (serverData == null) {
            Logger.verbose(tag, strings[45] + Config.describe(variableName) + strings[43]);
            return (T) defaultObject;
        }
        if (!serverData.getType().equals(ApptimizeVars.typeOf(apptimizeVar))) {
            Logger.warn(tag, strings[50] + Config.describe(variableName) + strings[48] + serverData.getType() + strings[41]);
            this.lifecycle.errorReporter().report(ErrorCode.TYPE_MISMATCH);
            return (T) defaultObject;
        }
        String defaultType = ApptimizeVars.nestedTypeOf(apptimizeVar);
        // A non-null nested type means the variable wraps another type, checked through the
        // StringValue sub-type. For example, a declared nested type that differs from the server's
        // sub-type returns the default and is not marked accessed.
        if (defaultType != null) {
            if (!(serverData instanceof StringValue)) {
                Logger.warn(tag, strings[49] + Config.describe(variableName) + strings[44]);
                this.lifecycle.errorReporter().report(ErrorCode.TYPE_MISMATCH);
                return (T) defaultObject;
            }
            String serverReportedType = ((StringValue) serverData).getSubType();
            if (!defaultType.equals(serverReportedType)) {
                Logger.warn(tag, strings[51] + Config.describe(variableName) + strings[47] + serverReportedType + strings[52]);
                this.lifecycle.errorReporter().report(ErrorCode.TYPE_MISMATCH);
                return (T) defaultObject;
            }
        }
        // Marked accessed only once every check has passed, so rejected or missing entries never
        // count as used.
        this.dataStore.markAccessed(variableName);
        Object serverReportedValue;
        // An entry flagged to use the default yields the variable's own default value rather than
        // the stored one.
        if (serverData.usesDefault()) {
            serverReportedValue = defaultObject;
            if (LifecycleController.flag != 0) {
                serverReportedValue = serverData.getValue();
            }
        } else {
            serverReportedValue = serverData.getValue();
        }
        Logger.debug(tag, strings[42] + Config.describe(variableName) + strings[46] + serverReportedValue + "");
        return (T) serverReportedValue;
    }

    /**
     * The store is updated before the hub is notified, so listeners read the new values. A null
     * hub simply skips the notification.
     */
    public void setAttributes(Map<String, Object> metadata) {
        this.dataStore.setAttributes(metadata);
        MessageHandler listenerHub = getListenerHub();
        if (listenerHub != null) {
            listenerHub.notifyChanged();
        }
    }

    public void setAttribute(EventKind eventKind, String key, Object value) {
        this.dataStore.setAttribute(eventKind, key, value);
        MessageHandler listenerHub = getListenerHub();
        if (listenerHub != null) {
            listenerHub.notifyChanged();
        }
    }

    public void setAttributes(EventKind eventKind, Map<String, Object> map) {
        this.dataStore.setAttributes(eventKind, map);
        MessageHandler listenerHub = getListenerHub();
        if (listenerHub != null) {
            listenerHub.notifyChanged();
        }
    }

    public void clearAttributes(EventKind eventKind) {
        this.dataStore.clearAttributes(eventKind);
        MessageHandler listenerHub = getListenerHub();
        if (listenerHub != null) {
            listenerHub.notifyChanged();
        }
    }

    public Map<String, Object> getAttributes(EventKind eventKind) {
        return this.dataStore.getAttributes(eventKind);
    }

    public Object getAttribute(String key) {
        // The single-argument form always reads from the DEFAULT event kind.
        return getAttribute(EventKind.DEFAULT, key);
    }

    public Object getAttribute(EventKind eventKind, String key) {
        return this.dataStore.getAttribute(eventKind, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return this.dataStore.getTestInfo();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        return this.dataStore.getInstantUpdateOrWinnerInfo();
    }

    public Map<Long, Map<String, Object>> getRecordsById() {
        return this.dataStore.getRecordsById();
    }

    /**
     * A null id is logged with a placeholder and passed as null to both stores. It is persisted
     * through the context before the data store is updated.
     */
    public void setUserId(String userIdentifier) {
        Logger.log(strings[61] + (userIdentifier == null ? strings[60] : userIdentifier));
        UserIdStore.save(this.context, userIdentifier);
        this.dataStore.setUserId(userIdentifier);
    }

    public String getUserId() {
        return this.dataStore.getUserId();
    }

    public String getAnonymousUserId() {
        return this.dataStore.getAnonymousUserId();
    }

    public void addListener(Apptimize.OnExperimentRunListener listener) {
        this.dataStore.addListener(listener);
    }

    public void addListener(Apptimize.OnTestRunListener listener) {
        this.dataStore.addListener(listener);
    }

    public void addListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.dataStore.addListener(listener);
    }

    public void addListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.dataStore.addListener(listener);
    }

    public void removeListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.dataStore.removeListener(listener);
    }

    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        return this.dataStore.getMetadataStateFlags();
    }

    public void addListener(Apptimize.MetadataStateChangedListener listener) {
        this.dataStore.addListener(listener);
    }

    public void removeListener(Apptimize.MetadataStateChangedListener listener) {
        this.dataStore.removeListener(listener);
    }

    /**
     * Each name must be in the whitelist and have a String value, since getProperty returns null
     * for non-String values and for missing names. Otherwise ConfigException is thrown at the
     * first bad name. Values are trimmed in place, so the caller's Properties object is changed.
     */
    public static void validateProperties(Properties properties) {
        int flag = LifecycleController.flag;
        Enumeration<?> names = properties.propertyNames();
        while (names.hasMoreElements()) {
            // A non-String key fails here, or earlier in propertyNames, with ClassCastException.
            String key = (String) names.nextElement();
            String value = properties.getProperty(key);
            if (value == null || !allowedKeys.contains(key)) {
                throw new ConfigException(strings[53] + key);
            }
            properties.setProperty(key, value.trim());
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * A present override key returns a raw property value. Otherwise a second key's value is
     * translated through firstValueMap, giving null when that key is absent.
     */
    public static String resolveFirstValueOption(Properties properties) {
        if (properties.containsKey(strings[72])) {
            return properties.getProperty(strings[71]);
        }
        return lookupMappedValue(properties, strings[73], firstValueMap);
    }

    public static String resolveModeOption(Properties properties) {
        if (properties.containsKey(strings[69])) {
            return properties.getProperty(strings[68]);
        }
        return lookupMappedValue(properties, strings[70], modeMap);
    }

    public static String resolveLevelOption(Properties properties) {
        if (properties.containsKey(strings[4])) {
            return properties.getProperty(strings[6]);
        }
        return lookupMappedValue(properties, strings[5], levelMap);
    }

    /**
     * Returns null when the key is absent and throws ConfigException naming the key and value when
     * the value has no mapping. A present key mapped to null also yields null.
     */
    private static String lookupMappedValue(Properties properties, String key, Map<String, String> mappings) {
        if (!properties.containsKey(key)) {
            return null;
        }
        String originalValue = properties.getProperty(key);
        if (!mappings.containsKey(originalValue)) {
            throw new ConfigException(strings[66] + key + strings[65] + originalValue);
        }
        return mappings.get(originalValue);
    }

    /**
     * Gives null when no mode resolves, so the interval is ignored without a mode, and resolving
     * the mode can itself throw ConfigException. Values below 3000 are raised to it: "1500" and
     * "-1" become 3000, "5000" stays 5000, and "abc" throws ConfigException.
     */
    public static Long getPrimaryInterval(Properties properties) {
        if (resolveModeOption(properties) == null) {
            return null;
        }
        // Long.parseLong rejects surrounding spaces, so " 5000" parses only after
        // validateProperties has trimmed it.
        String value = properties.getProperty(strings[62]);
        if (value != null) {
            try {
                Long intervalMillis = Long.parseLong(value);
                if (intervalMillis == null) {
                    return null;
                }
                if (intervalMillis < 3000L) {
                    intervalMillis = 3000L;
                    Logger.info(tag, strings[64]);
                }
                return intervalMillis;
            } catch (NumberFormatException e) {
                throw new ConfigException(strings[63]);
            }
        }
        return null;
    }

    /**
     * Same rules as getPrimaryInterval, applied to a separate key with its own messages.
     */
    public static Long getSecondaryInterval(Properties properties) {
        if (resolveModeOption(properties) == null) {
            return null;
        }
        String value = properties.getProperty(strings[0]);
        if (value != null) {
            try {
                Long intervalMillis = Long.parseLong(value);
                if (intervalMillis == null) {
                    return null;
                }
                if (intervalMillis < 3000L) {
                    intervalMillis = 3000L;
                    Logger.info(tag, strings[2]);
                }
                return intervalMillis;
            } catch (NumberFormatException e) {
                throw new ConfigException(strings[1]);
            }
        }
        return null;
    }

    /**
     * Three-state result: null when unset, true only for "true" in any letter case, and false for
     * any other text.
     */
    public static Boolean getBooleanOption(Properties properties) {
        String value = properties.getProperty(strings[39]);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return null;
    }

    public static String getStringOption(Properties properties) {
        return properties.getProperty(strings[3]);
    }

    /**
     * Same parsing as getBooleanOption, but an unset key counts as false.
     */
    public static boolean isPrimaryOptionEnabled(Properties properties) {
        String value = properties.getProperty(strings[67]);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return false;
    }

    public static boolean isSecondaryOptionEnabled(Properties properties) {
        String value = properties.getProperty(strings[40]);
        if (value != null) {
            return Boolean.valueOf(value);
        }
        return false;
    }

    public void flush() {
        flush(this.primaryStorage, this.secondaryStorage, this.context, this.lifecycle);
    }

    /**
     * The storages are flushed first, then preferences, the config cache and state are refreshed
     * from the context. An exception in any step stops all later steps.
     */
    public static void flush(DataSource primaryStorage, DataSource secondaryStorage, Context context, LifecycleController lifecycle) {
        flushStorage(primaryStorage, secondaryStorage);
        Preferences.getInstance().refresh(context);
        ConfigCache.update(context, lifecycle);
        StateUtils.apply(ContextInfo.from(context));
    }

    public static void flushStorage(DataSource primaryStorage, DataSource secondaryStorage) {
        // Allows disk writes on this thread only and keeps the previous policy. The finally block
        // restores it even when a flush throws, but the secondary queue is not flushed if the
        // primary one throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            primaryStorage.getEventQueue().flush();
            secondaryStorage.getEventQueue().flush();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public Context getContext() {
        return this.context;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public ApptimizeOptions getOptions() {
        return this.options;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Builds a fresh request from the given names instead of reading the stored entry, so the
     * variant is chosen by variantName, and the test is still marked accessed.
     */
    public RuntimeException runTest(ApptimizeTest test, String testName, String variantName) {
        return invokeTestMethod(test, new TestRequest(testName, variantName, false, null, null), testName, this.dataStore);
    }

    // A single-character string gets an extra XOR before the main decoding pass
    private static char[] toChars(String encoded) {
        // toCharArray returns a new array, so decode can overwrite it in place without touching
        // the source string.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The index modulo 5 selects the key, so positions 0, 5, 10 and so on share one key.
            switch (index % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }
}
