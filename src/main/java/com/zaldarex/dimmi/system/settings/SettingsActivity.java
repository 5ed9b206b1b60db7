package com.zaldarex.dimmi.system.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zaldarex.dimmi.R;

/**
 * Shows the fuel cost report settings that DimmiPreferences reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_costs_report);
    }
}
