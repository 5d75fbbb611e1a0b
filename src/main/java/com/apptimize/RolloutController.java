/*
 * Decides the device's rollout level in initialize and then answers static queries about it.
 * initialize resets the level to DISABLED, loads a stored level from a file, and parses the device
 * UUID. It then picks the level from the stored value, the settings, or a bucket taken from the
 * UUID's low bits. The level lives in static fields, so queries reflect the latest initialize
 * call, and it is UNSET before the first one.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutController {
    private static final String TAG = RolloutController.class.getSimpleName();
    private static final String[] STRINGS;
    private static RolloutLevel state;
    /**
     * Set by loadState, and UNSET when no valid level was stored; isInBucket treats it as a match
     * for its own level.
     */
    private static RolloutLevel cachedState;

    // Decodes the string table (XOR with a repeating five-value key).
    static {
        String[] encoded = {"", "", "", "", ""};
        int[] key = {26, 20, 60, 109, 14};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                chars[position] = (char) (chars[position] ^ key[position % 5]);
                position++;
            }
            STRINGS[index] = new String(chars).intern();
        }
        state = RolloutLevel.UNSET;
        cachedState = RolloutLevel.UNSET;
    }

    public static void initialize(Context context, String uuid, RolloutSettings rolloutSettings) {
        // This is set first, so a uuid that fails to parse leaves DISABLED rather than an earlier
        // level.
        state = RolloutLevel.DISABLED;
        loadState(context);
        UUID deviceId;
        try {
            // UUID.fromString throws on null or malformed input; the early return then also skips
            // the log line.
            deviceId = UUID.fromString(uuid);
        } catch (Exception e) {
            return;
        }
        // A stored level always wins; otherwise the level comes from the settings or from the device's bucket.
        if (rolloutSettings.isSamplingDisabled()) {
            if (cachedState != RolloutLevel.UNSET) {
                state = cachedState;
            } else if (rolloutSettings.isEnabled()) {
                state = RolloutLevel.ACTIVE;
            } else {
                state = RolloutLevel.DISABLED;
            }
        } else if (cachedState != RolloutLevel.UNSET) {
            state = cachedState;
        } else if (rolloutSettings.isEnabled()) {
            // Devices outside the ACTIVE fraction become EXCLUDED, and those inside it become
            // ROLLOUT when they also fall under ROLLOUT's fraction. For example, with fractions
            // 0.5 and 0.1, a bucket value of 0.05 gives ROLLOUT, 0.3 gives ACTIVE and 0.7 gives
            // EXCLUDED.
            state = isInBucket(deviceId, RolloutLevel.ACTIVE) ? RolloutLevel.ACTIVE : RolloutLevel.EXCLUDED;
            if (state == RolloutLevel.ACTIVE && isInBucket(deviceId, RolloutLevel.ROLLOUT)) {
                state = RolloutLevel.ROLLOUT;
            }
        } else if (isInBucket(deviceId, RolloutLevel.OPTED_OUT)) {
            state = RolloutLevel.OPTED_OUT;
        } else if (isInBucket(deviceId, RolloutLevel.ROLLOUT)) {
            state = RolloutLevel.ROLLOUT;
        }
        Logger.info(TAG, STRINGS[0] + state.getValue());
    }

    public static int getStateValue() {
        return state.getValue();
    }

    public static boolean isActive() {
        // ROLLOUT counts as active too, so isInRollout being true implies isActive.
        return state == RolloutLevel.ACTIVE || state == RolloutLevel.ROLLOUT;
    }

    public static boolean isOptedOut() {
        return state == RolloutLevel.OPTED_OUT;
    }

    public static boolean isInRollout() {
        return state == RolloutLevel.ROLLOUT;
    }

    // Maps the low 28 bits of the id onto [0, 1] and compares against the level's fraction.
    private static boolean isInBucket(UUID deviceId, RolloutLevel testState) {
        // A stored level equal to the tested one matches whatever the id is.
        if (cachedState == testState) {
            return true;
        }
        // The mask keeps values from 0 to 268435455. For example, low bits of 134217728 give about
        // 0.5, which passes only when the level's fraction is above that.
        return ((double) (deviceId.getLeastSignificantBits() & 268435455)) / 2.68435455E8d < testState.getFraction();
    }

    private static void loadState(Context context) {
        // Reset first, so a missing, unparsable or unmatched file leaves UNSET.
        cachedState = RolloutLevel.UNSET;
        long cachedStateValue = cachedState.getValue();
        // A null result means nothing is stored, so UNSET's value is kept and nothing is logged.
        String cachedStateContents = ApptimizeUtils.readFileContents(new File(STRINGS[2], STRINGS[1]));
        if (cachedStateContents != null) {
            try {
                // Contents that are not a plain number, including ones with surrounding
                // whitespace, log a warning and fall back to UNSET's value.
                cachedStateValue = Long.parseLong(cachedStateContents);
            } catch (Exception e) {
                Logger.warn(TAG, STRINGS[4] + cachedStateContents, e);
            }
        }
        RolloutLevel[] values = RolloutLevel.values();
        int length = values.length;
        // A linear search by number; a value that matches no level leaves cachedState UNSET.
        for (int i = 0; i < length; i++) {
            RolloutLevel testState = values[i];
            if (testState.getValue() == cachedStateValue) {
                cachedState = testState;
                break;
            }
        }
        if (cachedStateContents != null) {
            Logger.info(TAG, STRINGS[3] + cachedState.getValue());
        }
    }
}
