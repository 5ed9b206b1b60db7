/*
 * Drives CarDetailsActivity, the car form, through its views and its action_save menu item against
 * the store server that GarageTestCase.register starts for a customer of store 2. After each save,
 * a test checks up to three places: the errors shown in the form's TextInputLayouts, what UserDAO,
 * CustomerCarDAO and AnnotationsDAO hold locally, and what a fresh login returns from the server.
 * The helpers reach views only by id, so a test reads and writes the form the way a user sees it.
 */
package com.zaldarex.dimmi.carselection;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.LoginApi;
import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CarDetailsActivityTest extends GarageTestCase {

    /**
     * Seventeen characters; the failing-save test drops the first one to get an invalid VIN.
     */
    private static final String VIN = "9BWZZZ377VT004251";

    /**
     * Every matching position is selected, so the last match wins. If no item's text matches, the
     * selection stays where it was and the assertion fails, so a missing option is reported here
     * rather than saved silently.
     */
    private static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(text))
                spinner.setSelection(i);
        assertEquals(text, spinner.getSelectedItem().toString());
    }

    /**
     * Focusing the field first takes focus off the field typed before it. The plate checks rely on
     * this: they read the plate only after another field has been typed into, or after focus has
     * returned to it.
     */
    private static void type(CarDetailsActivity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Given a TextInputLayout id it returns that layout's error, given a Spinner id the selected
     * item's text, and otherwise the TextView's text; a null error reads as "", so "no error"
     * compares equal to "".
     */
    private static String text(CarDetailsActivity activity, int id) {
        View view = activity.findViewById(id);
        CharSequence text = view instanceof TextInputLayout ? ((TextInputLayout) view).getError()
                : view instanceof Spinner ? ((Spinner) view).getSelectedItem().toString() : ((TextView) view).getText();
        return text == null ? "" : text.toString();
    }

    /**
     * The save finishes asynchronously, so waitFor only peeks until an activity has been started;
     * nextStarted then takes that Intent and checks that it opens the dashboard.
     */
    private static void saveAndOpenDashboard(CarDetailsActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** The customer's cars as the server holds them. */
    private static List<ProductInstanceModel> serverCars() {
        // Logs in again with the credentials from register and reads the car list from the
        // response, which is independent of anything stored locally.
        return new LoginApi(DEVICE).login("ana@example.com", "segredo1").getInstanceList();
    }

    /**
     * Registers, picks the first model in the selection list and saves a full form. The result
     * must land in three places: the user's selected car, the car's mileage annotation and the
     * server's car list.
     */
    @Test
    public void addsPickedModelAsSelectedCar() throws Exception {
        register(2);
        CarSelectionActivity selection = Robolectric.buildActivity(CarSelectionActivity.class).setup().get();
        ListView products = selection.findViewById(R.id.list_view);
        waitFor(() -> products.getAdapter() != null);
        shadowOf(products).performItemClick(0);
        CarDetailsActivity details = Robolectric.buildActivity(CarDetailsActivity.class, nextStarted(selection)).setup().get();

        choose(details.findViewById(R.id.variation_spinner), "1.6 Automático");
        choose(details.findViewById(R.id.color_spinner), "Preto");
        choose(details.findViewById(R.id.year_model_spinner), "2019/2020");
        type(details, R.id.license_plate_edit_text, "abc1234");
        type(details, R.id.vin_text_edit, VIN);
        assertEquals("ABC-1234", text(details, R.id.license_plate_edit_text));
        type(details, R.id.mileage_edit_text, "15000");
        saveAndOpenDashboard(details);

        ProductInstanceModel car = new UserDAO(app).findUser().getSelectedInstance();
        assertEquals("Lince Sedan", car.getProduct().getTitle());
        // The choices come back as ids: "Preto" is stored as color 2 and "1.6 Automático" as
        // variation 112. The lowercase plate "abc1234" is saved as "ABC-1234".
        assertEquals("ABC-1234 2019/2020 2 112 " + VIN,
                car.getPlate() + " " + car.getYear() + " " + car.getColor() + " " + car.getVariationApiId() + " " + car.getVin());
        assertEquals(15000, new AnnotationsDAO(app).getAnnotations(car.getLocalId()).getCurrentMileage().getValue());
        // The server's car carries the same apiId as the local car, so the local car took its id
        // from the server's reply.
        ProductInstanceModel sent = serverCars().get(0);
        assertEquals(car.getApiId() + " ABC-1234 112 " + VIN,
                sent.getApiId() + " " + sent.getPlate() + " " + sent.getVariationApiId() + " " + sent.getVin());
    }

    /**
     * Makes four saves in a row on one form. The first is empty and flags plate and mileage. The
     * second has a five-character plate and a mileage. The third has a full plate but a
     * 16-character VIN. The last has no plate, and the server is stopped.
     */
    @Test
    public void showsWhatIsMissingAndKeepsFailedSaves() throws Exception {
        register(2);
        // Opens the form on the second of brand 7's models, fetched straight from the server,
        // without going through the selection screen.
        Intent intent = new Intent(app, CarDetailsActivity.class)
                .putExtra(CarDetailsActivity.EXTRA_CAR_MODEL, new ProductApi("", DEVICE).findByBrandId(7).get(1));
        CarDetailsActivity details = Robolectric.buildActivity(CarDetailsActivity.class, intent).setup().get();

        shadowOf(details).clickMenuItem(R.id.action_save);
        assertEquals(details.getString(R.string.text_vehicle_plate_empty), text(details, R.id.license_plate_text_input_layout));
        assertEquals(details.getString(R.string.text_vehicle_km_empty), text(details, R.id.mileage_text_input_layout));

        // "abc12" is five characters, which gives plate_too_short, while any typed mileage clears
        // the mileage error.
        type(details, R.id.license_plate_edit_text, "abc12");
        type(details, R.id.mileage_edit_text, "800");
        shadowOf(details).clickMenuItem(R.id.action_save);
        assertEquals(details.getString(R.string.plate_too_short), text(details, R.id.license_plate_text_input_layout));
        assertEquals("", text(details, R.id.mileage_text_input_layout));
        // Back in the plate field, the short plate is there to finish.
        details.findViewById(R.id.license_plate_edit_text).requestFocus();
        assertEquals("ABC12", text(details, R.id.license_plate_edit_text));

        type(details, R.id.license_plate_edit_text, "ABC1234");
        type(details, R.id.vin_text_edit, VIN.substring(1));
        shadowOf(details).clickMenuItem(R.id.action_save);
        assertEquals("", text(details, R.id.license_plate_text_input_layout));
        assertEquals(details.getString(R.string.field_vin_error), text(details, R.id.vin_text_input_layout));

        // No plate, with the server out of reach: the form stays and nothing is stored.
        type(details, R.id.vin_text_edit, "");
        // With the no-plate box ticked the plate checks no longer apply. Stopping the server makes
        // this save fail on the network instead.
        details.findViewById(R.id.no_license_plate_checkbox).performClick();
        server.stop();
        shadowOf(details).clickMenuItem(R.id.action_save);
        // The snackbar only exists once the failed request has returned, so its view is polled
        // for.
        waitFor(() -> details.findViewById(R.id.snackbar_text) != null);
        assertEquals(details.getString(R.string.no_internet_connection), text(details, R.id.snackbar_text));
        assertNull(shadowOf(details).getNextStartedActivity());
        assertNull(new UserDAO(app).findUser().getSelectedInstance());
    }

    /**
     * Opens an already stored car through EXTRA_CUSTOMER_CAR instead of a model. The form comes up
     * filled in with the mileage field hidden, and saving it must change the existing car, both
     * locally and on the server, rather than add a second one.
     */
    @Test
    public void editsStoredCar() throws Exception {
        register(2);
        ProductInstanceModel stored = addCar(11, "ABC-1234", "2015/2016");
        // Going to the model list again, to add another car, stores the brand's models again.
        CarSelectionActivity selection = Robolectric.buildActivity(CarSelectionActivity.class).setup().get();
        waitFor(() -> ((ListView) selection.findViewById(R.id.list_view)).getAdapter() != null);
        Intent intent = new Intent(app, CarDetailsActivity.class)
                .putExtra(CarDetailsActivity.EXTRA_CUSTOMER_CAR, new CustomerCarDAO(app).findByLocalId(stored.getLocalId()));
        CarDetailsActivity details = Robolectric.buildActivity(CarDetailsActivity.class, intent).setup().get();

        assertEquals("ABC-1234", text(details, R.id.license_plate_edit_text));
        assertEquals("2015/2016", text(details, R.id.year_model_spinner));
        assertEquals("Preto", text(details, R.id.color_spinner));
        // The variation spinner shows the name that the product's modelVariations map gives for
        // the car's variation id.
        assertEquals(stored.getProduct().getModelVariations().get(stored.getVariationApiId()), text(details, R.id.variation_spinner));
        assertEquals(View.GONE, details.findViewById(R.id.mileage_edit_text).getVisibility());

        type(details, R.id.license_plate_edit_text, "DEF5678");
        choose(details.findViewById(R.id.color_spinner), "Azul");
        saveAndOpenDashboard(details);

        ProductInstanceModel car = new CustomerCarDAO(app).findByLocalId(stored.getLocalId());
        assertEquals("DEF-5678 5", car.getPlate() + " " + car.getColor());
        List<ProductInstanceModel> sent = serverCars();
        // The edit still leaves a single car on the server, so the save updated the car that
        // addCar inserted. Color "Azul" is stored as 5.
        assertEquals(1, sent.size());
        assertEquals("DEF-5678 5", sent.get(0).getPlate() + " " + sent.get(0).getColor());
    }
}
