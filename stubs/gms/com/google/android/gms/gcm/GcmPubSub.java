// Stand-in for the Google messaging service (not served by any registry): topic subscriptions
// are kept in memory for this process; nothing is sent anywhere.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GcmPubSub();
        return sInstance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras)
            throws IOException {
        if (registrationToken == null || !topic.startsWith("/topics/"))
            throw new IllegalArgumentException("Invalid topic or token: " + topic);
        mTopics.add(topic);
    }
}
