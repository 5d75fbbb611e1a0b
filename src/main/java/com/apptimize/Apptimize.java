package com.apptimize;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Apptimize {
    public static final String TAG = Apptimize.class.getSimpleName();

    static volatile SdkCore engine;
    static volatile ConfigCache callChecker;
    static volatile boolean useTestOverrides = false;
    static final Map<String, String> testOverrides = new ConcurrentHashMap<>();
    static final Map<String, Object> pendingValues = new ConcurrentHashMap<>();
    static volatile int flowState = 0;

    public enum UnenrollmentReason {
        VARIANT_CHANGED,
        EXPERIMENT_STOPPED
    }

    public enum ApptimizeMetadataStateFlags {
        AVAILABLE,
        UP_TO_DATE
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTestVariant(ApptimizeTestInfo testInfo);

        void onUnenrolledInTestVariant(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<ApptimizeMetadataStateFlags> flags);
    }
}
