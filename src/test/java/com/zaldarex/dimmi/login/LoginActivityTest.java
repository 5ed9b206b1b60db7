/*
 * Tests the login screen against the test server. Accounts and cars are created there through the
 * app's own api classes, and login is driven through the on-screen fields and button. After a
 * successful login the user, store, selected car and product catalogue are saved locally, and the
 * next screen depends on whether the account has a dashboard car. Further cases cover local
 * validation, server-side refusals, password recovery and choosing the server address from the
 * version label. Because replies arrive asynchronously, the tests wait on the login button coming
 * back on or on the next started intent.
 */
package com.zaldarex.dimmi.login;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.carselection.CustomerCarService;
import com.zaldarex.dimmi.dao.ProductDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.garage.GarageActivity;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.zaldarex.dimmi.utility.dynamicip.DynamicIpInjector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import stubserver.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AccountTestCase {

    private LoginActivity activity;

    /**
     * The server is started before the activity is built, so every request the screen makes goes
     * to it.
     */
    @Before
    public void openLogin() throws Exception {
        startServer();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String email, String password) {
        ((EditText) activity.findViewById(R.id.text_login)).setText(email);
        ((EditText) activity.findViewById(R.id.text_password)).setText(password);
    }

    /**
     * Treats the login button becoming enabled again as the sign that the request has been
     * answered.
     */
    private void awaitReply() {
        waitFor(() -> activity.findViewById(R.id.button_login).isEnabled());
    }

    /** Adds a car to the account through the app's car service, as the dashboard car. */
    private void addDashboardCar(UserModel user, String plate) throws Exception {
        // Each request carries the user's token in the Authorization header, as the car service
        // requires.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().addHeader("Authorization", user.getToken()).build())).build();
        // Points the app's CustomerCarService interface at the same base address and Gson setup
        // the app uses.
        CustomerCarService cars = new Retrofit.Builder().client(client).baseUrl(ApiEndpoints.getBaseApi())
                .addConverterFactory(GsonConverterFactory.create(FakeInjector.provideGson())).build()
                .create(CustomerCarService.class);
        Map<String, String> car = new HashMap<>();
        car.put("product_id", "11");
        car.put("year_model", "2015");
        car.put("license_plate", plate);
        car.put("mileage", "1000");
        // The insert reply holds the new car's product instance id, which setDefault then marks as
        // the account's dashboard car.
        int apiId = cars.insert(car).execute().body().getContent().getProductInstanceId();
        assertTrue(cars.setDefault(new CustomerCarService.DefaultCar(apiId)).execute().body().success());
    }

    @Test
    public void logsInAndOpensDashboardWithTheCar() throws Exception {
        addDashboardCar(registerAccount("ana@example.com"), "ABC1234");
        type("ana@example.com", PASSWORD);
        click(activity.findViewById(R.id.button_login));
        Intent intent = waitForStart(activity);
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());

        UserModel user = new UserDAO(activity).findUser();
        assertEquals("ana@example.com", user.getEmail());
        // The account was registered for store 2, which the server names "Lince Centro".
        assertEquals("Lince Centro", user.getSelectedStore().getName());
        assertEquals("ABC1234", user.getSelectedInstance().getPlate());
        assertEquals(StoreServer.IMAGE + "?store-2", user.getSelectedStore().getImageURLs().getImageDefault());
        // Login also saved product 11 locally, including its model variation keyed 111.
        ProductModel product = new ProductDAO(activity).findByApiId(11);
        assertEquals("Lince Sedan", product.getTitle());
        assertEquals("1.6 Manual", product.getModelVariations().get(111));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertEquals("ABC1234", ((TextView) dashboard.findViewById(R.id.license_plate_text_view)).getText().toString());
    }

    @Test
    public void accountWithoutCarOpensGarage() {
        registerAccount("ana@example.com");
        type("ana@example.com", PASSWORD);
        click(activity.findViewById(R.id.button_login));
        assertEquals(GarageActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertNull(new UserDAO(activity).findUser().getSelectedInstance());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        registerAccount("ana@example.com");
        // With both fields empty the refusal comes without a server call, so the snackbar is read
        // at once, with no wait.
        click(activity.findViewById(R.id.button_login));
        assertEquals(activity.getString(R.string.text_validation_fill_email_pass), snackbar(activity));

        type("ana@example.com", "errada1");
        click(activity.findViewById(R.id.button_login));
        // The wrong password is only refused after the server replies; nothing is saved and no
        // screen opens.
        awaitReply();
        assertEquals(activity.getString(R.string.text_error_email_or_password), snackbar(activity));
        assertNull(new UserDAO(activity).findUser());
        assertNull(nextStarted(activity));
    }

    @Test
    public void forgotPasswordTellsWhetherTheUserIsKnown() {
        registerAccount("ana@example.com");
        type("ana@example.com", "");
        click(activity.findViewById(R.id.link_forgot_password));
        awaitReply();
        assertEquals(activity.getString(R.string.text_instruction_recovery_pass), snackbar(activity));

        type("bia@example.com", "");
        click(activity.findViewById(R.id.link_forgot_password));
        awaitReply();
        assertEquals(activity.getString(R.string.text_instruction_invalid_user), snackbar(activity));
    }

    @Test
    public void versionLabelShowsAndPicksTheServerAddress() {
        TextView version = activity.findViewById(R.id.version);
        click(version);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(server.url() + "/api/v1/",
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        shown.dismiss();

        version.performLongClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 2, 2);
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.ip_address_edit_text)).setText("http://127.0.0.1:1");
        click(custom.getButton(AlertDialog.BUTTON_POSITIVE));

        // The custom address is saved in the default shared preferences under IP_KEY, and
        // ApiEndpoints builds its URLs from it from then on.
        assertEquals("http://127.0.0.1:1", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(DynamicIpInjector.IP_KEY, null));
        // Worked example: ("b", 5, "a") becomes "/files/b/user/5/attachments/image/a.jpg" under
        // the chosen host.
        assertEquals("http://127.0.0.1:1/files/b/user/5/attachments/image/a.jpg", ApiEndpoints.getImageAttachment("b", 5, "a"));
        assertEquals("http://127.0.0.1:1/api/v1/", ApiEndpoints.getBaseApi());
    }
}
