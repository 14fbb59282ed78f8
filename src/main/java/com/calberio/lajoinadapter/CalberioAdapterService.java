package com.calberio.lajoinadapter;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service CalberioAdapter starts (with the "installType" and "brand" extras), binds and stops.
 * Its own work is not part of this project; it only keeps the flag release sets and answers binds.
 */
public class CalberioAdapterService extends Service {

    /**
     * Set by CalberioAdapter.release before the service is stopped.
     */
    public static boolean cancelUpdate = false;

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
