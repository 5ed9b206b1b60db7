/*
 * Covers the garage screen in one long flow against the test server, after an account is
 * registered for store 2. First an empty garage shows the no-car notice. Then two cars are added
 * and a new screen lists both. A plate search narrows and restores the list, and checking a row's
 * box makes that car the selected one both in the local user record and on the server. Plain
 * clicks, long clicks and the add button each open a different screen, and the test checks the
 * intent each one starts. Rows are fetched by forcing a layout pass, because the list is only laid
 * out on demand.
 */
package com.zaldarex.dimmi.garage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.LoginApi;
import com.zaldarex.dimmi.carselection.CarDetailsActivity;
import com.zaldarex.dimmi.carselection.CarSelectionActivity;
import com.zaldarex.dimmi.carselection.GarageTestCase;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GarageActivityTest extends GarageTestCase {

    /**
     * Every lookup goes through the activity passed in, so the same helpers serve both the
     * original and the reopened screen.
     */
    private RecyclerView list(GarageActivity activity) {
        return activity.findViewById(R.id.garage_list);
    }

    /**
     * Forces a measure and layout pass at a fixed 480×800 size so the layout manager has bound
     * views. findViewByPosition returns null for a position that has not been laid out. The pass
     * is repeated on every call because the adapter contents may have changed since the last one.
     */
    private View row(GarageActivity activity, int position) {
        RecyclerView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String title(View row) {
        return ((TextView) row.findViewById(R.id.textProductInstanceTitle)).getText().toString();
    }

    @Test
    public void listsSearchesSelectsAndOpensCars() throws Exception {
        register(2);
        // Built before any car exists, so the no-car notice must be visible.
        GarageActivity empty = Robolectric.buildActivity(GarageActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_car_registered).getVisibility());

        ProductInstanceModel sedan = addCar(11, "ABC-1234", "2015/2016");
        ProductInstanceModel hatch = addCar(12, "XYZ-9876", "2020/2020");

        // A new screen is built after the cars are added, so it loads both; the hatch, added
        // second, is row 0 and the sedan is row 1.
        GarageActivity activity = Robolectric.buildActivity(GarageActivity.class).setup().get();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_car_registered).getVisibility());
        assertEquals("Lince Hatch", title(row(activity, 0)));
        assertEquals("ABC-1234", ((TextView) row(activity, 1).findViewById(R.id.textLicensePlate)).getText().toString());

        // "abc" matches the sedan's plate "ABC-1234" despite the case difference. The count is
        // polled instead of asserted at once because the filtered list may arrive later.
        search(activity, "abc");
        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Lince Sedan", title(row(activity, 0)));
        search(activity, "");
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);

        // Checking row 0 selects the hatch; the test then checks the stored user, and after the
        // progress bar hides, the server's dashboard car returned by a fresh login.
        row(activity, 0).findViewById(R.id.checkSelectedCar).performClick();
        assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.checkSelectedCar)).isChecked());
        assertEquals(hatch, new UserDAO(app).findUser().getSelectedInstance());
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(hatch.getApiId(), new LoginApi(DEVICE).login("ana@example.com", "segredo1").getDashboardCar());
        // A freshly built screen must show the saved selection as checked.
        GarageActivity reopened = Robolectric.buildActivity(GarageActivity.class).setup().get();
        assertTrue(((CheckBox) row(reopened, 0).findViewById(R.id.checkSelectedCar)).isChecked());

        row(activity, 1).performClick();
        Intent dashboard = nextStarted(activity);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        DashboardActivity shown = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        assertEquals("Lince Sedan", ((TextView) shown.findViewById(R.id.product_text_view)).getText().toString());
        assertEquals("ABC-1234", ((TextView) shown.findViewById(R.id.license_plate_text_view)).getText().toString());

        // A long click opens the car editor carrying the sedan itself as its extra.
        row(activity, 1).performLongClick();
        Intent edit = nextStarted(activity);
        assertEquals(CarDetailsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(sedan, edit.getSerializableExtra(CarDetailsActivity.EXTRA_CUSTOMER_CAR));

        activity.findViewById(R.id.button_add_car).performClick();
        assertEquals(CarSelectionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
