package com.apptimize;

/**
 * The variant of a code-block test that applies: its value is the name of the test's method to run.
 */
public class TestRequest extends ServerValue {
    static final String TYPE = "test";

    public TestRequest(String name, String methodName, boolean usesDefault, Priority priority, Category category) {
        super(name, TYPE, methodName, usesDefault, priority, category);
    }

    public String getMethodName() {
        return (String) getValue();
    }
}
