/*
 * Robolectric tests of refuelling and oil-change logs reached from dashboard cards, where the
 * tests use card 1 for fuel, card 4 for oil changes and card 0 for mileage. The refuelling tests
 * cover saving, listing, totals, the calculate buttons, required values, syncing, counting on
 * another device and deletion. The oil-change tests cover the server's interval choices, keeping
 * input across stop and restart, mileage checks, dashboard refresh and deletion, including a
 * change deleted before any sync. The open and pick helpers drive each screen the way a user does.
 */
package com.zaldarex.dimmi.dashboard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.dashboard.annotations.dao.FuelLogDAO;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeActivity;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeListActivity;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeModel;
import com.zaldarex.dimmi.dashboard.annotations.refuelling.FuellingActivity;
import com.zaldarex.dimmi.dashboard.annotations.refuelling.FuellingListActivity;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.system.settings.DimmiPreferences;
import com.zaldarex.dimmi.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refuellings and oil changes, from the dashboard's cards. */
public class CarLogsTest extends CarOwnerTestCase {

    @Test
    public void savedRefuellingIsStoredSyncedAndListed() throws Exception {
        signUpWithCar(10000);
        // Set before the list opens so the list reads it. With period "1" the period text begins
        // "Semana de ".
        DimmiPreferences.setPreference(DimmiPreferences.FUEL_PERIOD, "1");
        FuellingListActivity list = openList(openDashboard("10000 km"));
        waitFor(() -> text(list, R.id.period_text_view).startsWith("Semana de "));
        assertEquals("$0.00", text(list, R.id.total_value_text_view));

        FuellingActivity fuelling = openFuelling(list);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(fuelling, R.id.date_text_view, yesterday);
        type(fuelling, R.id.mileage_edit_text, "10450");
        // Amount fields take hundredths. "4000" is 40.00 and "23600" is 236.00, so the listed
        // price is 236.00 / 40.00 = 5.90.
        type(fuelling, R.id.amount_edit_text, "4000");
        type(fuelling, R.id.total_edit_text, "23600");
        tapSave(fuelling);
        assertTrue(fuelling.isFinishing());
        // The intent openFuelling only peeked at is still queued. This call takes it and hands
        // RESULT_OK with the form's result intent to the list.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(fuelling).getResultIntent());
        ListView rows = list.findViewById(R.id.fuelling_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("$236.00", text(list, R.id.total_value_text_view));
        // Laying out the ListView makes it create the row views that getChildAt returns.
        rows.layout(0, 0, 480, 800);
        assertEquals("Gasolina", text(rows.getChildAt(0), R.id.status_text_view));
        assertEquals("$5.90", text(rows.getChildAt(0), R.id.price_text_view));
        assertEquals(DateFormat.getDateInstance().format(yesterday.getTime()), text(rows.getChildAt(0), R.id.date_text_view));

        FuelLogDAO fuelLogs = new FuelLogDAO(list);
        // Once the fuel log is saved remotely, the 10450 typed into the refuelling has become the
        // car's mileage. That mileage is synced and linked to the log by its local id.
        waitFor(() -> fuelLogs.findCurrentFuelLog(car.getLocalId()).isSavedRemotely());
        MileageModel mileage = new AnnotationsDAO(list).findMileage(car.getLocalId());
        assertEquals(10450, mileage.getValue());
        assertTrue(mileage.isSavedRemotely());
        assertEquals(mileage.getLocalId(), fuelLogs.findCurrentFuelLog(car.getLocalId()).getMileageId());

        // The server has the refuelling, so another device counts it too.
        loginOnAnotherDevice();
        // The other device's dashboard shows 10450 km, and its fuel card's details end with the
        // synced total.
        DashboardActivity other = openDashboard("10450 km");
        assertTrue(text(card(other, 1), R.id.details).endsWith(": $236.00"));

        // Deleting the selected refuelling there removes it from the list read from the device's
        // store, from its total and from the server.
        FuellingListActivity otherList = openList(other);
        ListView otherRows = otherList.findViewById(R.id.fuelling_list);
        // A freshly built list may have no adapter yet, so that is checked before the count.
        waitFor(() -> otherRows.getAdapter() != null && otherRows.getAdapter().getCount() == 1);
        deleteFirstRow(otherList, otherRows);
        waitFor(() -> otherRows.getAdapter().getCount() == 0);
        assertEquals("$0.00", text(otherList, R.id.total_value_text_view));
        loginOnAnotherDevice();
        // A fresh login shows the server's state after the delete.
        assertTrue(text(card(openDashboard("10450 km"), 1), R.id.details).endsWith(": $0.00"));
    }

    @Test
    public void calculateButtonsAndRequiredValues() throws Exception {
        // Signing up with 0 gives the car no stored mileage, so the dashboard shows 0 km.
        signUpWithCar(0);
        FuellingActivity fuelling = openFuelling(openList(openDashboard("0 km")));

        type(fuelling, R.id.amount_edit_text, "4000");
        type(fuelling, R.id.price_unit_edit_text, "590");
        // 40.00 × 5.90 = 236.00, then 295.00 / 5.90 = 50.00, then 295.00 / 59.00 = 5.00.
        click(fuelling, R.id.button_calculate_total);
        assertEquals("236.00", text(fuelling, R.id.total_edit_text));
        type(fuelling, R.id.total_edit_text, "29500");
        click(fuelling, R.id.button_calculate_quantity);
        assertEquals("50.00", text(fuelling, R.id.amount_edit_text));
        type(fuelling, R.id.amount_edit_text, "5900");
        click(fuelling, R.id.button_calculate_price_per_gallon);
        assertEquals("5.00", text(fuelling, R.id.price_unit_edit_text));

        // This car has no mileage yet, so one must be typed.
        tapSave(fuelling);
        assertEquals("Informe a quilometragem.", snackbar(fuelling));
        type(fuelling, R.id.mileage_edit_text, "150");
        // A field emptied at once reads zero.
        type(fuelling, R.id.amount_edit_text, "");
        // Amount and price now read zero, so only the total remains filled, which is fewer than
        // the two values required.
        type(fuelling, R.id.price_unit_edit_text, "0");
        tapSave(fuelling);
        assertEquals("Preencha pelo menos dois dos campos: quantidade, preço por litro e total.", snackbar(fuelling));
    }

    private static FuellingListActivity openList(DashboardActivity dashboard) {
        card(dashboard, 1).performClick();
        return Robolectric.buildActivity(FuellingListActivity.class, nextStarted(dashboard)).setup().get();
    }

    private static FuellingActivity openFuelling(FuellingListActivity list) {
        click(list, R.id.button_add);
        // Peeking leaves the intent queued, so a later receiveResult can still take it with
        // getNextStartedActivity.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        return Robolectric.buildActivity(FuellingActivity.class, intent).setup().get();
    }

    @Test
    public void savedOilChangeIsStoredSentListedAndDeleted() throws Exception {
        signUpWithCar(10000);
        DashboardActivity dashboard = openDashboard("10000 km");
        card(dashboard, 4).performClick();
        // The intent is peeked and kept so that it can be handed back to the dashboard with
        // receiveResult later.
        Intent listIntent = shadowOf(dashboard).peekNextStartedActivity();
        OilChangeListActivity list = Robolectric.buildActivity(OilChangeListActivity.class, listIntent).setup().get();
        waitFor(() -> list.findViewById(R.id.no_records).getVisibility() == View.VISIBLE);

        OilChangeActivity oil = openOilChange(list);
        Spinner intervals = oil.findViewById(R.id.next_change_edit_text);
        // The server offers three intervals, starting at 5000. Selecting index 1 gives the 10000
        // that is checked after saving.
        assertEquals(3, intervals.getAdapter().getCount());
        assertEquals(5000, intervals.getAdapter().getItem(0));
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -10);
        pickDate(oil, R.id.date, earlier);
        type(oil, R.id.mileage_edit_text, "10500");
        intervals.setSelection(1);
        // Leaving for another app and coming back keeps the picked date and interval.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(oil);
        instrumentation.callActivityOnRestart(oil);
        instrumentation.callActivityOnStart(oil);
        tapSave(oil);
        // Saving finishes the form later, not during the click, hence the wait.
        waitFor(oil::isFinishing);
        AnnotationsDAO annotations = new AnnotationsDAO(oil);
        OilChangeModel stored = annotations.findLastOilChange(car.getLocalId());
        assertEquals(10000, stored.getNextChangeIn());
        assertEquals(10500, annotations.findMileageById(stored.getMileageId()).getValue());

        // The result goes back as RESULT_CANCELED with the form's own starting intent, and the
        // wait below shows the list reloads anyway.
        shadowOf(list).receiveResult(oil.getIntent(), Activity.RESULT_CANCELED, null);
        ListView rows = list.findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.layout(0, 0, 480, 800);
        assertEquals("Última troca: 10500 km", text(rows.getChildAt(0), R.id.mileage_last_change));
        // Next change = last change + interval: 10500 + 10000 = 20500.
        assertEquals("Próxima troca: 20500 km", text(rows.getChildAt(0), R.id.mileage_next_change));
        String pickedDate = DateFormat.getDateInstance(DateFormat.SHORT).format(earlier.getTime());
        assertEquals(pickedDate, text(rows.getChildAt(0), R.id.date_last_change));

        // A second change from the same list may not go below the mileage just saved.
        OilChangeActivity second = openOilChange(list);
        // An eleven-digit mileage is rejected as invalid. 10200 is then rejected because it is
        // below the 10500 just saved.
        type(second, R.id.mileage_edit_text, "99999999999");
        tapSave(second);
        assertEquals("Quilometragem inválida.", snackbar(second));
        type(second, R.id.mileage_edit_text, "10200");
        tapSave(second);
        assertEquals("A quilometragem não pode ser menor que a última registrada.", snackbar(second));

        // Back on the dashboard the cards show the change at once.
        list.finish();
        // Handing the list's intent back to the dashboard refreshes its cards, with no reload of
        // the dashboard needed.
        shadowOf(dashboard).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        assertEquals("10500 km", text(card(dashboard, 0), R.id.details));
        assertEquals("Próxima troca aos 20500 km", text(card(dashboard, 4), R.id.details));

        // Pulling down stores the server's copy again: it kept the picked date.
        pullToRefresh(dashboard);
        // The refresh stores the server's copy over the local one, and the created date it brings
        // back still matches the day picked earlier.
        waitFor(() -> !refreshing(dashboard));
        assertEquals(pickedDate, Utility.formatDate(annotations.findLastOilChange(car.getLocalId()).getCreated().getTime()));

        // Deleting the selected change removes it here and on the server.
        card(dashboard, 4).performClick();
        OilChangeListActivity again = Robolectric.buildActivity(OilChangeListActivity.class, nextStarted(dashboard)).setup().get();
        ListView againRows = again.findViewById(R.id.list_view);
        waitFor(() -> againRows.getAdapter().getCount() == 1);
        deleteFirstRow(again, againRows);
        waitFor(() -> again.findViewById(R.id.no_records).getVisibility() == View.VISIBLE);
        assertEquals(null, annotations.findLastOilChange(car.getLocalId()));

        // One saved and deleted at once, with no sync between, goes from the server too.
        OilChangeActivity third = openOilChange(again);
        type(third, R.id.mileage_edit_text, "10600");
        tapSave(third);
        waitFor(third::isFinishing);
        // This change is deleted before any refresh runs, and the empty card after the refresh
        // shows the server dropped it as well.
        shadowOf(again).receiveResult(third.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> againRows.getAdapter().getCount() == 1);
        deleteFirstRow(again, againRows);
        waitFor(() -> again.findViewById(R.id.no_records).getVisibility() == View.VISIBLE);
        assertEquals(null, annotations.findLastOilChange(car.getLocalId()));
        pullToRefresh(dashboard);
        waitFor(() -> !refreshing(dashboard));
        assertEquals("", text(card(dashboard, 4), R.id.details));
        assertEquals(null, annotations.findLastOilChange(car.getLocalId()));
    }

    @Test
    public void oilChangeCanBeAddedBeforeAnyMileageIsStored() throws Exception {
        signUpWithCar(10000);
        // The server can't be reached, so the car's first mileage never reaches the device.
        server.stop();
        DashboardActivity dashboard = openDashboard("0 km");
        card(dashboard, 4).performClick();
        OilChangeListActivity list = Robolectric.buildActivity(OilChangeListActivity.class, nextStarted(dashboard)).setup().get();
        // Adding one starts from 0 km.
        click(list, R.id.fab);
        Intent add = nextStarted(list);
        // The -1 defaults tell a missing extra apart from the 0 that was actually sent.
        assertEquals(0, add.getIntExtra(OilChangeActivity.CURRENT_MILEAGE, -1));
        assertEquals(0, add.getIntExtra(OilChangeActivity.CURRENT_MILEAGE_ID, -1));
    }

    private static OilChangeActivity openOilChange(OilChangeListActivity list) {
        click(list, R.id.fab);
        OilChangeActivity oil = Robolectric.buildActivity(OilChangeActivity.class, nextStarted(list)).setup().get();
        // The intervals come from the server.
        waitFor(() -> ((Spinner) oil.findViewById(R.id.next_change_edit_text)).getAdapter() != null);
        return oil;
    }

    /** Picks the day in the date picker that the view opens. */
    private static void pickDate(Activity activity, int id, Calendar day) {
        click(activity, id);
        // The picker is taken as the latest dialog, the one the click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's zero-based month matches the month index that updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button posted, so the chosen date is applied before the
        // caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Selects the first row, as a long press does, and taps the contextual delete. */
    private static void deleteFirstRow(Activity list, ListView rows) {
        // Checking the row and idling the looper brings up the contextual delete before it is
        // clicked.
        rows.setItemChecked(0, true);
        shadowOf(getMainLooper()).idle();
        list.findViewById(R.id.delete).performClick();
    }
}
