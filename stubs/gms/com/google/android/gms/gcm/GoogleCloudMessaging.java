// Stand-in for the Google messaging service (not served by any registry): only the scope name
// the app passes to InstanceID.getToken.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
