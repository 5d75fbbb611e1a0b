/*
 * Each get call builds a new runtime graph: one EventBroadcaster is shared by a new
 * ApptimizeController and a LifecycleController, which also gets an SdkStore over that controller.
 * It then publishes the lifecycle controller's logger and the controller itself to the global
 * registries.
 */
package com.apptimize;

final class CoreInitializer extends CachedSupplier<LifecycleController> {
    CoreInitializer() {
    }

    @Override
    public LifecycleController get() {
        EventBroadcaster liveEventBroadcaster = new EventBroadcaster();
        ApptimizeController device = new ApptimizeController(liveEventBroadcaster);
        LifecycleController controller = new LifecycleController(liveEventBroadcaster, new SdkStore(device), device);
        LogRegistry.setLogger(controller.getLogger());
        ControllerRegistry.setController(controller);
        return controller;
    }
}
