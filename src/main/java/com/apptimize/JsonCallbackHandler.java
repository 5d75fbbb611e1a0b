/*
 * When the hooked method is called with a non-null first argument, this hook reflectively calls a
 * named getter on that argument to obtain a JSONObject. It stores the JSON, converted by
 * Json.unwrap, under a single key in an attribute map, then tracks a fixed event with that map and
 * the stored source in the owner's engine. If the getter lookup, the call or the conversion fails,
 * the error is logged with a message matching the exception kind and the event is still tracked.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonCallbackHandler extends MethodHook {
    /**
     * Roles by index: 6 is the getter name, 1 is the attribute key, 3 is the event name, and 0, 2,
     * 5 and 4 are the log messages for the four caught exception kinds.
     */
    private static final String[] messages = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    final EventInterceptor owner;
    final EventData source;

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    JsonCallbackHandler(EventInterceptor owner, EventData source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object view, Object[] args) {
        // A null first argument tracks nothing at all, not even an event with no attributes.
        if (args[0] != null) {
            Map<String, Object> attributes = new HashMap<>();
            if (args[0] != null) {
                try {
                    // getDeclaredMethod looks only at methods declared on the runtime class
                    // itself, not inherited ones. setAccessible lets a private getter be invoked.
                    Method getter = args[0].getClass().getDeclaredMethod(messages[6]);
                    getter.setAccessible(true);
                    JSONObject json = (JSONObject) getter.invoke(args[0]);
                    if (json != null) {
                        // The attribute is added only when the getter returns non-null JSON.
                        attributes.put(messages[1], Json.unwrap(json));
                    }
                } catch (NoSuchMethodException e) {
                    Logger.error(EventInterceptor.TAG, messages[0], e);
                } catch (IllegalAccessException e) {
                    Logger.error(EventInterceptor.TAG, messages[2], e);
                } catch (InvocationTargetException e) {
                    Logger.error(EventInterceptor.TAG, messages[5], e);
                } catch (JSONException e) {
                    Logger.error(EventInterceptor.TAG, messages[4], e);
                }
            }
            // This runs after any caught failure too, in which case the attribute map is empty.
            this.owner.engine.trackEvent(messages[3], this.source, attributes);
        }
    }
}
