/*
 * Loads and initialises every compiled class in target/classes/com/apptimize under Robolectric. A
 * failure does not stop the loop; it is collected with its class name. The test then requires no
 * failures and more than 400 classes loaded.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassInitTest {
    @Test
    public void everyMainClassInitialises() throws Exception {
        File dir = new File("target/classes");
        File[] files = new File(dir, "com/apptimize").listFiles();
        List<String> failures = new ArrayList<>();
        int loaded = 0;
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".class")) {
                continue;
            }
            String className = "com.apptimize." + name.substring(0, name.length() - ".class".length());
            try {
                // The true flag runs each class's static initialisers, and catching Throwable also
                // collects errors such as ExceptionInInitializerError.
                Class.forName(className, true, getClass().getClassLoader());
                loaded++;
            } catch (Throwable e) {
                failures.add(className + ": " + e);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
        // The lower bound makes a folder holding few classes fail even when none of them throws.
        assertTrue(loaded > 400);
    }
}
