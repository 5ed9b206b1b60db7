/*
 * Reads and writes app settings in the default SharedPreferences through static helpers, storing
 * every value as a string. Two keys serve the fuel cost report: the period, one of the four
 * FuelPeriod codes, and the monthly reset day.
 */
package com.zaldarex.dimmi.system.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.system.DimmiApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DimmiPreferences {

    public final static String FUEL_PERIOD = "fuel_period";
    public final static String FUEL_MONTHLY_RESET_DAY = "fuel_monthly_reset_day";

    public static final int FUEL_PERIOD_DAY = 0;
    public static final int FUEL_PERIOD_WEEK = 1;
    public static final int FUEL_PERIOD_MONTH = 2;
    public static final int FUEL_PERIOD_YEAR = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FUEL_PERIOD_DAY, FUEL_PERIOD_WEEK, FUEL_PERIOD_MONTH, FUEL_PERIOD_YEAR})
    public @interface FuelPeriod {
    }

    /**
     * With readAgain false, the defaults from pref_costs_report are applied only if this has never
     * run before.
     */
    public static void setDefaults(final Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.pref_costs_report, false);
    }

    public static void setPreference(final String key,
                                     final String value) {
        Context context = DimmiApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, and the value is stored as a string so getInt can read it
        // back with getString.
        editor.commit();
    }

    /**
     * Fallbacks when a key is unset: period 2 (monthly), reset day 1, and -1 for any other key.
     */
    public static String getDefaultValue(final String key) {
        if (FUEL_PERIOD.equals(key)) {
            return "" + FUEL_PERIOD_MONTH;
        } else if (FUEL_MONTHLY_RESET_DAY.equals(key)) {
            return "1";
        } else {
            return "-1";
        }
    }

    public static int getInt(final String key) {
        Context context = DimmiApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Parses the stored string; a stored value that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(prefs.getString(key, getDefaultValue(key)));
    }
}
