package com.apptimize;

/**
 * Holds the running core, so that the facade and the service reach the same one.
 */
final class ControllerRegistry {
    private static volatile LifecycleController controller;

    static void setController(LifecycleController lifecycleController) {
        controller = lifecycleController;
    }

    static LifecycleController getController() {
        return controller;
    }
}
