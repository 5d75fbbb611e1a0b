/*
 * Exercises SdkCore's property readers, the reload done by flush, the log-level threshold, the QA
 * trace log and RingBuffer. setup() resets Apptimize between tests and runs setup with the given
 * options against a loopback server URL. errors() and messages() read back what Robolectric's
 * ShadowLog captured for a tag.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Every key in SdkCore's tables is a hidden empty string: "" is the only key the code allows.
@RunWith(RobolectricTestRunner.class)
public class ConfigLoggingTest {
    /**
     * awaitSetupInit is called before engine is cleared and again after setup, so no earlier setup
     * is still running when the test starts, and this one has finished before the test reads its
     * state.
     */
    private static void setup(ApptimizeOptions options) {
        Apptimize.awaitSetupInit(null, null);
        Apptimize.engine = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key", options.setServerUrl("http://127.0.0.1:9"));
        Apptimize.awaitSetupInit(null, null);
    }

    private static List<String> errors(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == Log.ERROR) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private static List<String> messages(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each entry joins the numeric log priority and the message with a colon, e.g.
            // "5:warn" for a Log.WARN line.
            found.add(item.type + ":" + item.msg);
        }
        return found;
    }

    @Test
    public void allowedPropertiesAreTrimmedAndReadBackThroughEachReader() {
        Properties properties = new Properties();
        // On empty properties the interval and mode readers give null and the enabled check gives
        // false.
        assertNull(SdkCore.getPrimaryInterval(properties));
        assertNull(SdkCore.resolveModeOption(properties));
        assertFalse(SdkCore.isPrimaryOptionEnabled(properties));
        properties.setProperty("", " 1200 ");
        // validateProperties trims values in place: " 1200 " is stored back as "1200".
        SdkCore.validateProperties(properties);
        assertEquals("1200", properties.getProperty(""));
        // All four string readers must return the same trimmed value.
        for (String value : Arrays.asList(SdkCore.resolveFirstValueOption(properties), SdkCore.resolveModeOption(properties),
                SdkCore.resolveLevelOption(properties), SdkCore.getStringOption(properties))) {
            assertEquals("1200", value);
        }
        // Although the stored value is 1200, both interval readers return 3000, while the 4500
        // stored below comes back unchanged.
        assertEquals(Long.valueOf(3000), SdkCore.getPrimaryInterval(properties));
        assertEquals(Long.valueOf(3000), SdkCore.getSecondaryInterval(properties));
        // "1200" does not read as true, so the boolean reader gives FALSE rather than null.
        assertEquals(Boolean.FALSE, SdkCore.getBooleanOption(properties));
        properties.setProperty("", "4500");
        assertEquals(Long.valueOf(4500), SdkCore.getPrimaryInterval(properties));
        // The tab and the trailing space around true are trimmed by the next validation before the
        // boolean readers see the value.
        properties.setProperty("", "\ttrue ");
        SdkCore.validateProperties(properties);
        assertEquals(Boolean.TRUE, SdkCore.getBooleanOption(properties));
        assertTrue(SdkCore.isPrimaryOptionEnabled(properties) && SdkCore.isSecondaryOptionEnabled(properties));
    }

    @Test
    public void unknownKeyAndBadIntervalRaiseConfigException() {
        final Properties unknown = new Properties();
        // A key outside the allowed set makes validation throw ConfigException.
        unknown.setProperty("interval", "5000");
        assertThrows(ConfigException.class, () -> SdkCore.validateProperties(unknown));
        final Properties bad = new Properties();
        // A value that isn't a number makes both interval readers throw ConfigException rather
        // than return null.
        bad.setProperty("", "soon");
        assertThrows(ConfigException.class, () -> SdkCore.getPrimaryInterval(bad));
        assertThrows(ConfigException.class, () -> SdkCore.getSecondaryInterval(bad));
    }

    // The config cache's id-set keys and this process's id are hidden empty strings: [""] under "" marks it ready.
    @Test
    public void flushReloadsThePreferencesTheConfigCacheReadsAndDropsPartialImages() throws Exception {
        setup(new ApptimizeOptions());
        Application app = RuntimeEnvironment.getApplication();
        // A leftover partial image in the app's folder. flush must delete it, which is checked
        // after the finally block.
        File partial = new File(ContextInfo.from(app).folder, "image.part");
        assertTrue(partial.getParentFile().mkdirs() && partial.createNewFile());
        Preferences.getInstance().putString(app, "", "[\"\"]");
        try {
            // After flush the value put just before is read back, and a ConfigCache built
            // afterwards sees it and reports ready.
            Apptimize.engine.flush();
            assertEquals("[\"\"]", Preferences.getInstance().getString(app, "", null));
            assertTrue(new ConfigCache(app, Apptimize.lifecycleController, true, true).getReady());
        } finally {
            // Clearing the entry in finally keeps it out of later tests even when an assertion
            // fails.
            Preferences.getInstance().putString(app, "", null);
        }
        assertFalse(partial.exists());
    }

    @Test
    public void optionsSetTheLevelBelowWhichNothingIsPrinted() {
        // With WARNING as the threshold, info is dropped while warn and fatal print, fatal at
        // Log.ERROR priority.
        setup(new ApptimizeOptions().setLogLevel(ApptimizeOptions.LogLevel.WARNING));
        Logger.info("LevelTest", "info");
        Logger.warn("LevelTest", "warn");
        Logger.fatal("LevelTest", "fatal");
        assertEquals(Arrays.asList(Log.WARN + ":warn", Log.ERROR + ":fatal"), messages("LevelTest"));
        // While the config cache is ready it prints the line itself (its prefixes are hidden strings), once.
        Apptimize.configCache.setReady(true);
        // The finally block resets readiness, so a failing call can't leave the cache ready for
        // later tests.
        try {
            Logger.debug("ReadyTest", "debug");
            Logger.error("ReadyTest", "error");
        } finally {
            Apptimize.configCache.setReady(false);
        }
        assertEquals(Arrays.asList(Log.ERROR + ":error"), messages("ReadyTest"));
        // Logger.level is static, so resetting it to INFO keeps the WARNING threshold from
        // carrying over into later tests.
        Logger.level = ApptimizeOptions.LogLevel.INFO;
    }

    // The trace file's name is a hidden empty string (d.java:221): the files folder itself, which
    // can't be opened for writing, so the first line ends in the logged failure to open it.
    @Test
    public void qaTraceLogOpensItsFileWhileEnabled() {
        // Enabling QA logs in the options must set the static flag and start the trace log during
        // setup.
        setup(new ApptimizeOptions().setQALogsEnabled(true));
        assertTrue(QaTraceFlag.enabled && QaTraceLog.started);
        AppLog.logMessage("step");
        List<String> failures = errors(QaTraceLog.TAG);
        assertEquals(1, failures.size());
        assertTrue(failures.get(0).contains(FileNotFoundException.class.getName()));
        // With the flag off, logging again must not add an error, so the count stays at one.
        QaTraceFlag.enabled = false;
        AppLog.logMessage("step");
        assertEquals(1, errors(QaTraceLog.TAG).size());
    }

    @Test
    public void ringBufferDrainsInOrderOverwritingItsOldest() {
        // Capacity three: after 1 to 7 are added, only 5, 6 and 7 remain, oldest first.
        RingBuffer<Integer> buffer = new RingBuffer<>(3);
        buffer.add(1);
        buffer.add(2);
        assertEquals(Arrays.asList(1, 2), buffer.snapshot());
        for (int i = 3; i <= 7; i++) {
            buffer.add(i);
        }
        assertEquals(Arrays.asList(5, 6, 7), buffer.drainAll());
        // drainAll has emptied the buffer, so after 8 is added, draining gives just 8.
        buffer.add(8);
        assertEquals(Arrays.asList(8), buffer.drainAll());
    }
}
