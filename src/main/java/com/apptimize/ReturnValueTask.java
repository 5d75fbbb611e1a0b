/*
 * Computes a test's return value and stores it in an AtomicReference shared with the caller,
 * choosing among four paths by global Apptimize state. The code under test is invoked directly
 * when configCache's log call returns true, when overrides are on but none exists for this test,
 * or when no engine exists. With an override it runs through the engine's runTest; otherwise it
 * calls awaitSetupInit and then has the engine run the test by name.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ReturnValueTask extends Callback {
    /**
     * Shared with the creator, which reads the result after run; the raw type lets any object be
     * stored.
     */
    final AtomicReference returnValue;
    /**
     * Supplies the test, testName and options used by each path.
     */
    final TestFailureLookup owner;

    ReturnValueTask(TestFailureLookup owner, AtomicReference returnValue) {
        this.owner = owner;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        if (Apptimize.configCache != null && Apptimize.configCache.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, STRINGS[1])) {
            this.returnValue.set(SdkCore.invokeTestMethod(this.owner.test, null, this.owner.testName, null));
        } else if (Apptimize.useTestOverrides) {
            if (Apptimize.testOverrides.get(this.owner.testName) == null) {
                Logger.error(Apptimize.TAG, STRINGS[0] + this.owner.testName);
                this.returnValue.set(SdkCore.invokeTestMethod(this.owner.test, null, this.owner.testName, null));
                return;
            }
            this.returnValue.set(Apptimize.engine.runTest(this.owner.test, this.owner.testName, Apptimize.testOverrides.get(this.owner.testName)));
        } else if (Apptimize.engine == null) {
            Logger.debug(Apptimize.TAG, STRINGS[2]);
            this.returnValue.set(SdkCore.invokeTestMethod(this.owner.test, null, this.owner.testName, null));
        } else {
            // awaitSetupInit is called with the owner's options and TEST_RUN first, so the engine
            // is asked only after it returns.
            Apptimize.awaitSetupInit(this.owner.options, InitSource.TEST_RUN);
            this.returnValue.set(Apptimize.engine.runTestByName(this.owner.testName, this.owner.test));
        }
    }

    /**
     * Log text used by run, filled by the static block below.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-encoded string table.
    static {
        // XORs with keys that cycle every five positions. The default branch fills slot 0, case 0
        // fills slot 1, and case 1 fills slot 2 before publishing the table.
        String[] tmp_strings = new String[3];
        int string_id = 0;
        String current_string = "";
        int xor_key_switch = -1;

        decode:
        while (true) {
            int xor_key = xor_key_switch;
            char[] chars = current_string.toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 28;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            String processed_string = new String(chars).intern();
            switch (xor_key) {
                case 0:
                    tmp_strings[string_id] = processed_string;
                    string_id = 2;
                    current_string = "";
                    xor_key_switch = 1;
                    break;
                case 1:
                    tmp_strings[string_id] = processed_string;
                    STRINGS = tmp_strings;
                    break decode;
                default:
                    tmp_strings[string_id] = processed_string;
                    string_id = 1;
                    current_string = "";
                    xor_key_switch = 0;
                    break;
            }
        }
    }
}
