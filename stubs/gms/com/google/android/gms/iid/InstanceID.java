// Stand-in for the Google messaging service (not served by any registry): hands out one random
// registration token per app process and sender, as the real service would per installation.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

    private static InstanceID sInstance;

    private final Map<String, String> mTokens = new HashMap<>();

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null)
            sInstance = new InstanceID();
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        String key = authorizedEntity + "/" + scope;
        if (!mTokens.containsKey(key))
            mTokens.put(key, UUID.randomUUID().toString());
        return mTokens.get(key);
    }
}
