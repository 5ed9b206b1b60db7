package com.zaldarex.dimmi.system.gcm;

import android.os.AsyncTask;

import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.login.LoginUtils;
import com.zaldarex.dimmi.model.UserModel;
import com.google.android.gms.iid.InstanceIDListenerService;

public class DimmiInstanceIDListenerService extends InstanceIDListenerService {

    private static final String LOG_TAG = DimmiInstanceIDListenerService
            .class.getSimpleName();


    /**
     * Called if the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // The new token is registered with the server as at login, off the main thread, when a
        // user is stored.
        AsyncTask.execute(() -> {
            UserModel user = new UserDAO(this).findUser();
            if (user != null) {
                LoginUtils.registerGcm(this, user.getToken());
            }
        });
    }
}
