package com.zaldarex.dimmi.system;

import android.content.Context;

import com.zaldarex.dimmi.system.analytics.AnalyticsApplication;

/**
 * The application; keeps its own context reachable for code that has none at hand.
 */
public class DimmiApplication extends AnalyticsApplication {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
