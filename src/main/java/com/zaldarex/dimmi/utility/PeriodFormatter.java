/*
 * Turns a Period into a display label chosen by a DimmiPreferences period-type constant: a
 * localized "today" text for days, a day/month range for weeks, the month name for months and the
 * year for years. Month and year labels use only the start date, and an unknown type yields an
 * empty string.
 */
package com.zaldarex.dimmi.utility;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.system.settings.DimmiPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PeriodFormatter {

    Context mContext;

    public PeriodFormatter(Context context) {
        mContext = context;
    }

    /**
     * The day case never reads period, so a null period is tolerated only there.
     */
    public String format(Period period, int periodType) {
        String formattedPeriod;

        switch (periodType) {
            case DimmiPreferences.FUEL_PERIOD_DAY:
                formattedPeriod = getFormattedDayPeriod();
                break;
            case DimmiPreferences.FUEL_PERIOD_WEEK:
                formattedPeriod = getFormattedWeekPeriod(period);
                break;
            case DimmiPreferences.FUEL_PERIOD_MONTH:
                formattedPeriod = getFormattedMonthPeriod(period);
                break;
            case DimmiPreferences.FUEL_PERIOD_YEAR:
                formattedPeriod = getFormattedYearPeriod(period);
                break;
            default:
                formattedPeriod = "";
                break;
        }
        return formattedPeriod;
    }


    @NonNull
    private String getFormattedDayPeriod() {
        return mContext.getString(R.string.today);
    }

    @NonNull
    private String getFormatted(Date period) {
        // Uses the default time zone, so the day a date falls on depends on the device setting.
        Calendar c = Calendar.getInstance();
        c.setTime(period);
        // Calendar.MONTH is zero-based
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1);
    }

    @NonNull
    private String getFormattedWeekPeriod(Period period) {
        String start = getFormatted(period.getStart());
        String end = getFormatted(period.getEnd());
        // Start and end are passed as the first and second format arguments of the resource
        // template.
        return String.format(mContext.getString(R.string.week_fuel_report), start, end);
    }

    @NonNull
    private String getFormattedMonthPeriod(Period period) {
        Calendar c = Calendar.getInstance();
        c.setTime(period.getStart());
        // In an English default locale, a start in March yields "March".
        return c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    }

    @NonNull
    private String getFormattedYearPeriod(Period period) {
        Calendar c = Calendar.getInstance();
        c.setTime(period.getStart());
        return Integer.toString(c.get(Calendar.YEAR));
    }
}
