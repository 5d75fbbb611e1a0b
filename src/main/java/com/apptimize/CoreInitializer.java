package com.apptimize;

final class CoreInitializer extends CachedSupplier<LifecycleController> {
    CoreInitializer() {
    }

    @Override
    public LifecycleController get() {
        EventBroadcaster liveEventBroadcaster = new EventBroadcaster();
        LifecycleController controller = new LifecycleController(liveEventBroadcaster, new SdkStore(), new ApptimizeController(liveEventBroadcaster));
        LogRegistry.setLogger(controller.getLogger());
        ControllerRegistry.setController(controller);
        return controller;
    }
}
