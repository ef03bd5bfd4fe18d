package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' InstanceIDListenerService (no registry serves it): a plain
 * local Service that MyGcmInstanceIDListenerService extends; see README. The local token never
 * changes, so nothing calls onTokenRefresh here.
 */
public class InstanceIDListenerService extends Service {

    /** Called when the token should be refreshed; empty by default. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
