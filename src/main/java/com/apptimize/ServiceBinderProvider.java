/*
 * Supplies the IBinder of the given service's messenger, reading it again on every get call.
 */
package com.apptimize;

import android.os.IBinder;

class ServiceBinderProvider extends CachedSupplier<IBinder> {
    final ApptimizeService service;

    ServiceBinderProvider(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder get() {
        return this.service.messenger.getBinder();
    }
}
