package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The service through which the processes of an app keep in step. It runs in the process the
 * app's manifest names for it, and binds callers to that process's sync handler.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        messenger = new MessengerVariable(this).get();
        if (messenger == null) {
            return null;
        }
        return new ServiceBinderProvider(this).get();
    }
}
