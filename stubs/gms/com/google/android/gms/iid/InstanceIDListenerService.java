// Stand-in for the Google messaging service (not served by any registry): a plain Service whose
// onTokenRefresh the app overrides; only a caller invokes it.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
