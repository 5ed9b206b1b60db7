package com.zaldarex.dimmi.system.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class DimmiInstanceIDListenerService extends InstanceIDListenerService {

    private static final String LOG_TAG = DimmiInstanceIDListenerService
            .class.getSimpleName();


    /**
     * Called if the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Only logs the refresh; nothing re-registers the new token.
        Log.w(LOG_TAG, "The token was refreshed. Some action must be taken!");
    }
}
