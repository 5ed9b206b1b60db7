/*
 * Totals the fuel log entries recorded since the start of a reporting window for one local
 * instance. The window type comes from the "fuel_period" preference, and each getStartDateFor…
 * helper builds its start from the current time with a Calendar, cleared to midnight by
 * zeroDayComponents. generateSummary sums the entries into a SummaryData along with the window and
 * its type. generate pairs that summary with the entry list in a ReportResult, and
 * getPeriodCumulativeCost returns only the sum. Each public method creates its own FuelLogDAO from
 * the application context.
 */
package com.zaldarex.dimmi.dashboard.costs;

import com.zaldarex.dimmi.dashboard.annotations.dao.FuelLogDAO;
import com.zaldarex.dimmi.model.instance.FuelLogModel;
import com.zaldarex.dimmi.system.DimmiApplication;
import com.zaldarex.dimmi.system.settings.DimmiPreferences;
import com.zaldarex.dimmi.utility.Period;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Helper class which generates reports regarding Dimmi's model data.
 */

public class FuelCostsReport {
    /**
     * Clears the time-of-day fields in place and returns the same instance, so callers can chain
     * or reassign it; the date fields are left untouched.
     */
    private static Calendar zeroDayComponents(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    private static Date getStartDateForDay() {
        Calendar calendar = Calendar.getInstance();

        calendar = zeroDayComponents(calendar);

        return calendar.getTime();
    }

    private static Date getStartDateForWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar = zeroDayComponents(calendar);

        // Moving WEEK_OF_YEAR back by one gives midnight of the same weekday last week, a rolling
        // seven-day window, across the turn of the year too.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);

        return calendar.getTime();
    }

    private static Date getStartDateForMonth() {
        Calendar calendar = Calendar.getInstance();

        int today    = calendar.get(Calendar.DAY_OF_MONTH);

        // Move to the first day before shifting the month, so the month change cannot roll over
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int firstDay = DimmiPreferences.getInt("fuel_monthly_reset_day");
        // A reset day later than today means the current cycle began last month. With reset day
        // 15, on the 10th the start is the 15th of the previous month, and on the 20th it is the
        // 15th of this month. In January the month becomes -1, which the lenient Calendar resolves
        // to December of the previous year.
        if (today < firstDay) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, firstDay);

        return zeroDayComponents(calendar).getTime();
    }

    private static Date getStartDateForYear() {
        Calendar calendar = Calendar.getInstance();

        calendar = zeroDayComponents(calendar);
        // Combined with the zeroed time, this yields midnight on January 1 of the current year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);

        return calendar.getTime();
    }

    /**
     * Maps the "fuel_period" preference to a start date; any value outside 0–3 yields null, which
     * the public methods pass to the DAO unchanged.
     */
    private static Date getStartDate() {
        int period = DimmiPreferences.getInt("fuel_period");

        Date start;

        // 0 = day, 1 = week, 2 = month, 3 = year
        switch (period) {
            case DimmiPreferences.FUEL_PERIOD_DAY:
                start = getStartDateForDay();
                break;
            case DimmiPreferences.FUEL_PERIOD_WEEK:
                start = getStartDateForWeek();
                break;
            case DimmiPreferences.FUEL_PERIOD_MONTH:
                start = getStartDateForMonth();
                break;
            case DimmiPreferences.FUEL_PERIOD_YEAR:
                start = getStartDateForYear();
                break;
            default:
                start = null;
        }

        return start;
    }

    /**
     * Holds the entries of the current window together with their summary, as built by generate.
     */
    public static class ReportResult {
        private List<FuelLogModel> data;
        private SummaryData        summary;

        public ReportResult(List<FuelLogModel> data, SummaryData summary) {
            this.data = data;
            this.summary = summary;
        }

        public List<FuelLogModel> getData() {
            return data;
        }

        public SummaryData getSummary() {
            return summary;
        }
    }

    /**
     * Cost total, the window it covers and the "fuel_period" value that chose that window.
     */
    public static class SummaryData {
        private float  total;
        private Period period;
        private int    periodType;

        public SummaryData(float total, Period period, int periodType) {
            this.total = total;
            this.period = period;
            this.periodType = periodType;
        }

        public float getTotal() {
            return total;
        }

        public Period getPeriod() {
            return period;
        }

        public int getPeriodType() {
            return periodType;
        }
    }

    /**
     * Sums getTotal over every entry since the window start; an empty log gives 0.
     */
    public float getPeriodCumulativeCost(int localInstanceId) {
        FuelLogDAO fuelLogDAO = new FuelLogDAO(DimmiApplication.getContext());

        Collection<FuelLogModel> log = fuelLogDAO.fuelLogSince(getStartDate(), localInstanceId);

        float result = 0.0f;
        for(FuelLogModel item : log) {
            result += item.getTotal();
        }

        return result;
    }

    /**
     * Builds the summary first and then reads the log again with a newly computed window, so the
     * list and the total come from two separate queries and two calls to new Date().
     */
    public ReportResult generate(int localInstanceId) {
        SummaryData summary = generateSummary(localInstanceId);

        Period period = new Period(getStartDate(), new Date());

        FuelLogDAO fuelLogDAO = new FuelLogDAO(DimmiApplication.getContext());

        List<FuelLogModel> data = fuelLogDAO.fuelLogSince(period.getStart(), localInstanceId);

        return new ReportResult(data, summary);
    }

    public SummaryData generateSummary(int localInstanceId) {
        FuelLogDAO fuelLogDAO = new FuelLogDAO(DimmiApplication.getContext());

        Period period = new Period(getStartDate(), new Date());

        List<FuelLogModel> data = fuelLogDAO.fuelLogSince(period.getStart(), localInstanceId);

        float total = 0.0f;
        for (FuelLogModel item : data) {
            total += item.getTotal();
        }

        // Read again from preferences rather than derived from getStartDate, so the stored value
        // is reported even when it maps to no window.
        int periodType = DimmiPreferences.getInt("fuel_period");

        return new SummaryData(total, period, periodType);
    }
}
