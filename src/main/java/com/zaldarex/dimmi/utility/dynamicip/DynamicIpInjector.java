/*
 * Returns the API base address saved under debug_ip in the default shared preferences, or a fixed
 * address when none has been saved.
 */
package com.zaldarex.dimmi.utility.dynamicip;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DynamicIpInjector {

    public static final String IP_KEY = "debug_ip";

    private static String getStaticIp() {
        return "http://api.example";
    }

    public static String getIp(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(IP_KEY, getStaticIp());
    }

}
