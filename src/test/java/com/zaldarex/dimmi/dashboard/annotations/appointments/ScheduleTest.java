/*
 * Exercises booking a service appointment: from the dashboard's schedule card to an empty list,
 * through the booking form, back to a list that shows the new booking, and the refusals the server
 * sends. Forms are filled as a user would: spinner entries are picked once the server's lists
 * arrive, date and time are set in their picker dialogs, the note is typed and save is tapped from
 * the menu. A refused booking is recognised by its toast while the screen stays open; an accepted
 * one finishes the screen.
 */
package com.zaldarex.dimmi.dashboard.annotations.appointments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.RegisteredSession;
import com.zaldarex.dimmi.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static com.zaldarex.dimmi.dashboard.RegisteredSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AppTestCase {

    /**
     * Sets the hour and zeroes the minutes but keeps the current seconds and milliseconds. For
     * example at(1, 10) is tomorrow at 10:00, and at(0, 0) is today's midnight, which is already
     * past.
     */
    private static Calendar at(int days, int hour) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, days);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, 0);
        return when;
    }

    /** Opens the booking screen and waits for the server's categories. */
    private static ScheduleIntentActivity bookingScreen(Intent intent) {
        ScheduleIntentActivity activity = Robolectric.buildActivity(ScheduleIntentActivity.class, intent).setup().get();
        // The form is used only after the category spinner holds the server's two categories.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.service_category_spinner)).getCount() == 2);
        return activity;
    }

    /**
     * Matches on String.valueOf of each item, so it depends on the adapter items' toString;
     * returns -1 when the title is absent.
     */
    private static int indexOf(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (title.equals(String.valueOf(spinner.getItemAtPosition(i))))
                return i;
        return -1;
    }

    /** Picks the entry once the spinner lists it. */
    private static void pick(Spinner spinner, String title) {
        // Spinner contents can arrive later from the server, so the index is waited for and not
        // read once.
        waitFor(() -> indexOf(spinner, title) >= 0);
        spinner.setSelection(indexOf(spinner, title));
        shadowOf(getMainLooper()).idle();
    }

    /** Fills the form as a user does (spinners, date and time pickers, text) and taps save. */
    private static void book(ScheduleIntentActivity activity, String category, String service, Calendar when,
                             String observation) {
        pick(activity.findViewById(R.id.service_category_spinner), category);
        pick(activity.findViewById(R.id.service_spinner), service);
        activity.findViewById(R.id.date_text_view).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, as updateDate expects, so the month passes through
        // unchanged.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.time_text_view).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.observation_edit_text)).setText(observation);
        // Save is tapped through the shadow's menu click, which reaches the activity's menu
        // handling as a tap on the action bar would.
        shadowOf(activity).clickMenuItem(R.id.action_save);
    }

    /**
     * A refusal shows the given message as the latest toast and leaves the screen open, while a
     * success finishes it.
     */
    private static void refused(Activity activity, int message) {
        waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bookingFromDashboardShowsInTheList() throws Exception {
        startServer();
        RegisteredSession.open();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewGroup) dashboard.findViewById(R.id.dashboard)).findViewWithTag(0).performClick();
        ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class, nextStarted(dashboard))
                .setup().get();
        waitFor(() -> list.findViewById(R.id.no_schedules).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.button_add).performClick();
        Intent add = nextStarted(list);
        ScheduleIntentActivity booking = bookingScreen(add);
        Calendar when = at(1, 10);
        book(booking, "Reparos", "Freios", when, "Barulho ao frear");
        waitFor(booking::isFinishing);

        // The test finishes the booking screen without delivering its result, so the list gets a
        // cancelled result by hand, and the list reloads after it anyway.
        shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, null);
        ListView rows = list.findViewById(R.id.schedule_list);
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Reparos", text(row, R.id.category_service_text_view));
        assertEquals("Freios", text(row, R.id.service_text_view));
        // Only the start is compared: the suggested-date string filled with the day; whatever
        // follows it is not checked.
        assertTrue(text(row, R.id.date_text_view).startsWith(
                list.getString(R.string.suggested_date, DateFormat.getDateInstance().format(when.getTime()))));
        assertEquals("Aguardando", text(row, R.id.status_text_view));
        assertEquals(View.GONE, list.findViewById(R.id.no_schedules).getVisibility());
    }

    @Test
    public void refusedBookingsShowTheirMessages() throws Exception {
        // The past time below is midnight today: in the first minute of a day, wait for the next.
        long sinceMidnight = System.currentTimeMillis() - at(0, 0).getTimeInMillis();
        // at(0, 0) keeps the current seconds, so sinceMidnight is whole minutes. At 00:00:30 it is
        // about 0, the sleep is about 61 s and the test resumes at 00:01:31, with midnight at
        // least a minute in the past.
        if (sinceMidnight < 61_000)
            Thread.sleep(61_000 - sinceMidnight);
        startServer();
        UserModel user = RegisteredSession.open();
        // The stored user's selected car is the product instance for every booking screen below.
        Intent intent = new Intent().putExtra(ScheduleIntentActivity.PRODUCT_INSTANCE, user.getSelectedInstance());
        ScheduleIntentActivity first = bookingScreen(intent);
        book(first, "Reparos", "Suspensão", at(1, 8), "");
        refused(first, R.string.no_booking_observation);
        // A note is present now, so the time is what fails: today at 00:00 is already past.
        book(first, "Reparos", "Suspensão", at(0, 0), "Barulho na roda");
        refused(first, R.string.invalid_booking_time);
        // Once this booking is accepted, the next one for the same car is refused as already
        // existing, even at another time and with another note.
        book(first, "Reparos", "Suspensão", at(1, 8), "Barulho na roda");
        waitFor(first::isFinishing);

        ScheduleIntentActivity again = bookingScreen(intent);
        book(again, "Reparos", "Suspensão", at(2, 14), "De novo");
        refused(again, R.string.schedule_already_exists);

        // Only the stored token changes; the server rejects the request, and the screen reports it
        // as invalid credentials.
        user.setToken("expirado");
        new UserDAO(again).persist(user);
        ScheduleIntentActivity expired = bookingScreen(intent);
        book(expired, "Reparos", "Freios", at(1, 15), "Pastilhas");
        refused(expired, R.string.invalid_credentials);
    }
}
