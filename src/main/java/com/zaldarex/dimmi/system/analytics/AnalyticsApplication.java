/*
 * Application subclass that hands out Google Analytics trackers configured from the global_tracker
 * XML resource.
 */
package com.zaldarex.dimmi.system.analytics;

import android.app.Application;

import com.zaldarex.dimmi.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    /**
     * Each call builds a new Tracker from the resource, and synchronized makes concurrent calls
     * run one at a time.
     */
    public synchronized Tracker getDefaultTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        return analytics.newTracker(R.xml.global_tracker);
    }
}
