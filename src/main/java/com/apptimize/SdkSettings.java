package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Immutable structure to store SDK configuration values.
 */
public class SdkSettings implements Serializable
{
    private static final String logTag = SdkSettings.class.getSimpleName();

    static final List<String> defaultFeatureNames = Collections.unmodifiableList(Collections.singletonList(decode("")));
    static final List<String> defaultEventNames = Collections.unmodifiableList(Collections.singletonList(decode("")));
    static final List<String> defaultKeys= Collections.unmodifiableList(Collections.singletonList(decode("")));
    static final List<String> defaultTags= Collections.unmodifiableList(Collections.singletonList(decode("")));
    static final Map<String, String> defaultProperties = Collections.unmodifiableMap(Collections.singletonMap(decode(""), decode("")));
    public static final SdkSettings defaults= new SdkSettings(600000L, 86400000L, 120000L, 7200000L, defaultFeatureNames, defaultEventNames, defaultKeys, defaultTags, defaultProperties, new ArrayList<String>(), null);

    public static final SdkSettings empty = new SdkSettings(null, null, null, null, defaultFeatureNames, defaultEventNames, defaultKeys, defaultTags, defaultProperties, null, null);

    private static final Map<String, EventData[]> eventTypesByName = new HashMap<>();

    static
    {
        eventTypesByName.put(decode(""), new EventData[]{EventData.FIRST_GROUP});
        eventTypesByName.put(decode(""), new EventData[]{EventData.SECOND_GROUP});
        eventTypesByName.put(decode(""), new EventData[]{EventData.THIRD_GROUP});
        eventTypesByName.put(decode(""), new EventData[]{EventData.FOURTH_GROUP_PRIMARY, EventData.FOURTH_GROUP_SECONDARY});
        eventTypesByName.put(decode(""), new EventData[]{EventData.FIFTH_GROUP});
        eventTypesByName.put(decode(""), new EventData[]{EventData.SIXTH_GROUP});
        eventTypesByName.put(decode(""), new EventData[]{EventData.SEVENTH_GROUP_PRIMARY, EventData.SEVENTH_GROUP_SECONDARY, EventData.SEVENTH_GROUP_TERTIARY});
    }

    /**
     * Smallest amount of milliseconds between two fetch settings requests.
     */
    final Long minUpdateInterval;

    /**
     * Largest amount of milliseconds that settings may be used for without asking the server for more.
     */
    final Long maxAge;

    /**
     * Number of milliseconds to wait (initially) if the server has trouble responding to a request for settings.
     */
    final Long retryDelay;

    /**
     * Number of milliseconds that constitutes a gap between different sessions.
     */
    final Long sessionTimeout;

    /**
     * List of features by name.
     */
    final List<String> featureNames;

    /**
     * List of event names that should be recorded.
     */
    final List<String> eventNames;

    /**
     * List of SdkKey names to which the current user should be matched.
     */
    final List<String> keys;

    /**
     * List of tags applied to the user.
     */
    final List<String> tags;

    /**
     * List of custom properties that should be sent as part of the user meta data.
     */
    final Map<String, String> properties;

    final List<String> allowedNames;

    final List<String> blockedNames;

    private final String fingerprint;

    SdkSettings(Long minUpdateInterval,
                Long maxAge,
                Long retryDelay,
                Long sessionTimeout,
                List<String> featureNames,
                List<String> eventNames,
                List<String> keys,
                List<String> tags,
                Map<String, String> properties,
                List<String> allowedNames,
                List<String> blockedNames)
    {
        this.minUpdateInterval = minUpdateInterval;
        this.maxAge = maxAge;
        this.retryDelay = retryDelay;
        this.sessionTimeout = sessionTimeout;
        this.featureNames = copyList(featureNames);
        this.eventNames = copyList(eventNames);
        this.keys = copyList(keys);
        this.tags = copyList(tags);
        this.properties = copyMap(properties);
        this.fingerprint = HashUtil.fingerprint(featureNames, eventNames, keys, tags);
        this.allowedNames = copyList(allowedNames);
        this.blockedNames = copyList(blockedNames);
    }

    private static List<String> copyList(List<String> src)
    {
        return src == null ? null : Collections.unmodifiableList(new ArrayList<>(src));
    }

    private static Map<String, String> copyMap(Map<String, String> src)
    {
        return src == null ? null : Collections.unmodifiableMap(new HashMap<>(src));
    }

    /**
     * Create a new SdkSettings object from a JSON object.
     *
     * @param object raw JSON object from which updated settings are to be extracted.
     * @return an immutable SdkSettings object created from the provided JSONObject
     */
    public static SdkSettings fromJson(JSONObject object)
    {
        Long minUpdateInterval = object.optLong(strings[13]);
        if (minUpdateInterval == 0)
        {
            minUpdateInterval = null;
        }

        Long maxAge = object.optLong(strings[20]);
        if (maxAge == 0)
        {
            maxAge = null;
        }

        Long retryDelay = object.optLong(strings[12]);
        if (retryDelay == 0)
        {
            retryDelay = null;
        }

        Long sessionTimeout = object.optLong(strings[11]);
        if (sessionTimeout == 0)
        {
            sessionTimeout = null;
        }

        List<String> featureNames = readStringList(object, strings[15]);
        List<String> eventNames = readStringList(object, strings[19]);
        List<String> keys = readStringList(object, strings[18]);
        List<String> tags = readStringList(object, strings[17]);
        List<String> allowedNames = readStringList(object, strings[21]);
        List<String> blockedNames = readStringList(object, strings[16]);
        Map<String, String> properties = readStringMap(object, strings[14]);

        return new SdkSettings(minUpdateInterval, maxAge, retryDelay, sessionTimeout, featureNames, eventNames, keys, tags, properties, allowedNames, blockedNames);
    }

    private static List<String> readStringList(JSONObject jsonObject, String key)
    {
        try
        {
            List<String> result = null;
            JSONArray array = jsonObject.optJSONArray(key);
            if (array != null)
            {
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++)
                {
                    String s = array.getString(i);
                    if (s == null || "".equals(s))
                    {
                        throw new ConfigException(strings[35]);
                    }
                    result.add(s);
                }
            }
            return result;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    private static Map<String, String> readStringMap(JSONObject json, String key)
    {
        Map<String, String> result = null;
        JSONObject inner = json.optJSONObject(key);
        if (inner != null)
        {
            result= Json.toStringMap(inner);
        }
        return result;
    }

    public JSONObject toJson()
    {
        JSONObject result = new JSONObject();
        if (minUpdateInterval != null)
        {
            result.put(strings[10], minUpdateInterval);
        }
        if (maxAge != null)
        {
            result.put(strings[1], maxAge);
        }
        if (retryDelay != null)
        {
            result.put(strings[2], retryDelay);
        }
        if (sessionTimeout != null)
        {
            result.put(strings[3], sessionTimeout);
        }
        if (featureNames != null)
        {
            JSONArray array = new JSONArray();
            for (String feature : featureNames)
            {
                array.put(feature);
            }

            result.put(strings[9], array);
        }
        if (eventNames != null)
        {
            JSONArray array = new JSONArray();
            for (String eventName : eventNames)
            {
                array.put(eventName);
            }
            result.put(strings[0], array);
        }
        if (keys != null)
        {
            JSONArray array = new JSONArray();
            for (String key : keys)
            {
                array.put(key);
            }
            result.put(strings[4], array);
        }
        if (tags != null)
        {
            JSONArray array = new JSONArray();
            for (String tag : tags)
            {
                array.put(tag);
            }
            result.put(strings[5], array);
        }
        if (properties != null)
        {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : properties.entrySet())
            {
                object.put(entry.getKey(), entry.getValue());
            }
            result.put(strings[8], object);
        }
        if (allowedNames != null)
        {
            result.put(strings[7], new JSONArray(allowedNames));
        }
        if (blockedNames != null)
        {
            result.put(strings[6], new JSONArray(blockedNames));
        }
        return result;
    }

    /**
     * Get the currently configured minimum amount of time that
     * has to elapse between two requests for settings.
     *
     * @return interval value in milliseconds
     */
    public Long getMinUpdateInterval()
    {
        return minUpdateInterval;
    }

    /**
     * Get the currently configured maximum amount of time the SDK can safely continue using these settings before setting must be expired.
     *
     * @return interval value in milliseconds
     */
    public Long getMaxAge()
    {
        return maxAge;
    }

    /**
     * Initial amount of time to wait before retrying a request for settings.
     *
     * @return retry value in milliseconds
     */
    public Long getRetryDelay()
    {
        return retryDelay;
    }

    /**
     * Get the currently configured session timeout.
     *
     * @return session timeout value in milliseconds
     */
    public Long getSessionTimeout()
    {
        return sessionTimeout;
    }

    /**
     * Get all configured feature names.
     *
     * @return list of feature names
     */
    public List<String> getFeatureNames()
    {
        return featureNames;
    }

    /**
     * Get all configured event names.
     *
     * @return list of event names
     */
    public List<String> getEventNames()
    {
        return eventNames;
    }

    /**
     * Get all configured SdkKeys.
     *
     * @return list of SdkKeys
     */
    public List<String> getKeys()
    {
        return keys;
    }

    /**
     * Get all configured tags.
     *
     * @return list of tags
     */
    public List<String> getTags()
    {
        return tags;
    }

    /**
     * Get all configured properties.
     *
     * @return custom properties
     */
    public Map<String, String> getProperties()
    {
        return properties;
    }

    /**
     * Get all configured blocked names.
     *
     * @return blocked names
     */
    public List<String> getBlockedNames()
    {
        return blockedNames;
    }

    /**
     * Get fingerprint describing current settings.
     *
     * @return a fingerprint string computed from the feature names, event names, keys and tags
     */
    public String getFingerprint()
    {
        return fingerprint;
    }

    /**
     * Tell whether these settings have the same fingerprint as the defaults.
     *
     * @return true if the fingerprint matches the default settings
     */
    public boolean isDefault()
    {
        return getFingerprint().equals(defaults.getFingerprint());
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof SdkSettings))
        {
            return false;
        }
        SdkSettings that = (SdkSettings) o;
        return Objects.equals(this.minUpdateInterval, that.getMinUpdateInterval())
                && Objects.equals(this.maxAge, that.getMaxAge())
                && Objects.equals(this.retryDelay, that.getRetryDelay())
                && Objects.equals(this.sessionTimeout, that.getSessionTimeout())
                && ListUtils.areEqual(this.featureNames, that.getFeatureNames())
                && ListUtils.areEqual(this.eventNames, that.getEventNames())
                && ListUtils.areEqual(this.keys, that.getKeys())
                && ListUtils.areEqual(this.tags, that.getTags())
                && ListUtils.areEqual(this.properties, that.getProperties())
                && ListUtils.areEqual(this.allowedNames, that.allowedNames)
                && ListUtils.areEqual(this.blockedNames, that.getBlockedNames());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(minUpdateInterval, maxAge, retryDelay, sessionTimeout);
    }

    @Override
    public String toString()
    {
        return strings[33] + minUpdateInterval + strings[25] + maxAge + strings[28] + retryDelay + strings[32] + sessionTimeout + strings[29] + featureNames + strings[27] + eventNames + strings[24] + keys + strings[31] + tags + strings[22] + properties + strings[23] + allowedNames + strings[26] + blockedNames + strings[30] + fingerprint + '\'' + '}';
    }

    public Set<EventData> getEventTypes()
    {
        Set<EventData> eventTypes = new HashSet<>();
        eventTypes.add(EventData.ALWAYS_INCLUDED);
        if (allowedNames == null)
        {
            // without an allow-list, every known event type is included
            for (EventData[] dataByEventName : eventTypesByName.values())
            {
                eventTypes.addAll(Arrays.asList(dataByEventName));
            }
            return eventTypes;
        }

        for (String eventName : allowedNames)
        {
            EventData[] eventDataArray = eventTypesByName.get(eventName);

            if (eventDataArray == null)
            {
                Logger.warn(logTag, strings[34] + eventName);
            }
            else
            {
                eventTypes.addAll(Arrays.asList(eventDataArray));
            }
        }

        return eventTypes;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static String decode(String str)
    {
        return decode(toChars(str));
    }

    // Single-character strings get an extra XOR on their only character
    private static char[] toChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // XORs each character with a key that cycles every five characters
    private static String decode(char[] chars)
    {
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

}
