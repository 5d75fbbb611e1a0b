package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void setupCreatesAndJoinsTheCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key", new ApptimizeOptions().setServerUrl("http://127.0.0.1:9/"));
        // A call that needs the restored state waits for the background init.
        Apptimize.awaitSetupInit(null, InitSource.INFO);

        assertNotNull(Apptimize.engine);
        assertSame(Apptimize.engine.getController(), Apptimize.getCore());
        assertNotNull(Apptimize.activityMonitor);
        assertNotNull(Apptimize.experimentUpdater);
        assertNotNull(Apptimize.experimentLoader);
        assertNotNull(Apptimize.taskRunner);
        assertEquals(0, Apptimize.flowState);
        assertEquals(7, Apptimize.getInteger("missing", 7));
    }
}
