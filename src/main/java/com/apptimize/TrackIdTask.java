/*
 * Applies the runner's id as the ID attribute under SdkCore.keyPrefix, either on the engine or,
 * when no engine exists, by storing it in Apptimize.pendingValues under the same key. Nothing
 * happens when configCache's log call returns true.
 */
package com.apptimize;

class TrackIdTask extends Callback {
    final TrackIdRunner runner;

    TrackIdTask(TrackIdRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        if (Apptimize.configCache != null && Apptimize.configCache.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, STRING)) {
            return;
        }
        // With an engine and flowState 0, only the engine is updated; a nonzero flowState also
        // stores the pending value.
        if (Apptimize.engine != null) {
            Apptimize.engine.setAttribute(EventKind.ID, SdkCore.keyPrefix, this.runner.id);
            if (Apptimize.flowState == 0) {
                return;
            }
        }
        Apptimize.pendingValues.put(SdkCore.keyPrefix, this.runner.id);
    }

    private static final String STRING;

    // Decodes the XOR-encoded string.
    static {
        // XORs each character with a key that cycles every five positions, producing the log text
        // checked in run.
        char[] char_array = "".toCharArray();
        int index = 0;
        while (index < char_array.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 11;
                    break;
            }
            char_array[index] = (char) (char_array[index] ^ key);
            index++;
        }
        STRING = new String(char_array).intern();
    }
}
