/*
 * Changes the fuel report settings through SettingsActivity's own dialogs and checks that
 * FuelCostsReport's total and period follow them. Four refuels of 10, 20, 40 and 80 are stored for
 * the session's car about now, two days, ten days and 400 days back, so each window gives a
 * distinct sum. The helpers tap a list row, let the looper run, then act on the dialog that
 * opened.
 */
package com.zaldarex.dimmi.system.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.RegisteredSession;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.dashboard.costs.FuelCostsReport;
import com.zaldarex.dimmi.model.instance.FuelLogModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static com.zaldarex.dimmi.dashboard.RegisteredSession.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    /**
     * Milliseconds in a day, 86,400,000; the long literal keeps day multiples such as 400 * DAY
     * from overflowing int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static Date refuel(int car, long created, float total) {
        FuelLogModel log = new FuelLogModel(car);
        log.setCreated(new Date(created));
        log.setTotal(total);
        new AnnotationsDAO(RuntimeEnvironment.getApplication()).persistFuelLog(log);
        // The stored date is returned so the other refuel times can be measured from it.
        return log.getCreated();
    }

    /** Lets the screen draw a few frames, in which the settings' dialogs open and close. */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the setting at position in the settings list, which opens its dialog. */
    private static AlertDialog open(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        settle();
        // getChildAt counts only laid-out rows, so the list is settled first and position must be
        // on screen.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choosePeriod(SettingsActivity settings, int entry) {
        // The period is the first row; the entry constant is used as the index of the option
        // clicked.
        shadowOf(open(settings, 0)).clickOnItem(entry);
        settle();
    }

    private static void typeResetDay(SettingsActivity settings, Date day) {
        AlertDialog dialog = open(settings, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        ((EditTextPreference) settings.findPreference(DimmiPreferences.FUEL_MONTHLY_RESET_DAY)).getEditText()
                .setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static float total(int car) {
        return new FuelCostsReport().generateSummary(car).getTotal();
    }

    @Test
    public void fuelPeriodAndResetDayChangeTheFuelWindow() throws Exception {
        startServer();
        // Refuels are stored under the car's local id, not its api id.
        int car = RegisteredSession.open().getSelectedInstance().getLocalId();
        // One second back keeps this refuel in the past when the report runs.
        Date now = refuel(car, System.currentTimeMillis() - 1000, 10);
        Date twoDaysAgo = refuel(car, now.getTime() - 2 * DAY, 20);
        refuel(car, now.getTime() - 10 * DAY, 40);
        refuel(car, now.getTime() - 400 * DAY, 80);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RegisteredSession.clickDrawerItem(dashboard, 2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(dashboard))
                .setup().get();

        choosePeriod(settings, DimmiPreferences.FUEL_PERIOD_WEEK);
        // Week: 10 + 20 = 30; the ten-day and 400-day refuels fall outside.
        assertEquals(30, total(car), 0.001);
        choosePeriod(settings, DimmiPreferences.FUEL_PERIOD_MONTH);
        typeResetDay(settings, now);
        // Resetting on today's day of month leaves only the refuel of 10.
        assertEquals(10, total(car), 0.001);
        typeResetDay(settings, twoDaysAgo);
        // Resetting two days back adds the 20, giving 30, while the 40 from ten days back stays
        // out.
        assertEquals(30, total(car), 0.001);

        choosePeriod(settings, DimmiPreferences.FUEL_PERIOD_YEAR);
        Calendar january = Calendar.getInstance();
        january.set(january.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        // Calendar.set with a time keeps the current milliseconds, so they are zeroed to match
        // midnight exactly.
        january.set(Calendar.MILLISECOND, 0);
        assertEquals(january.getTime(), new FuelCostsReport().generateSummary(car).getPeriod().getStart());

        choosePeriod(settings, DimmiPreferences.FUEL_PERIOD_DAY);
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The card tagged 6 on a freshly built dashboard shows only today's refuel, formatted as
        // currency in the default locale.
        assertEquals("Hoje: " + NumberFormat.getCurrencyInstance().format(10f),
                text(((ViewGroup) again.findViewById(R.id.dashboard)).findViewWithTag(6), R.id.details));
    }
}
