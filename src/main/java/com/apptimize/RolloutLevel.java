package com.apptimize;

/**
 * The level a device is rolled out at, with the value it is stored as and the share of devices
 * that a sampled rollout puts at it.
 */
enum RolloutLevel {
    UNSET(-1, 0.0),
    DISABLED(0, 0.0),
    ACTIVE(1, 1.0),
    EXCLUDED(2, 0.0),
    ROLLOUT(3, 0.0),
    OPTED_OUT(4, 0.0);

    private final int value;
    private final double fraction;

    RolloutLevel(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return this.value;
    }

    double getFraction() {
        return this.fraction;
    }
}
