package com.zaldarex.dimmi.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.LoginApi;
import com.zaldarex.dimmi.api.UserRegistrationApi;
import com.zaldarex.dimmi.api.result.LoginResultApi;
import com.zaldarex.dimmi.carselection.CustomerCarService;
import com.zaldarex.dimmi.carselection.ProductApi;
import com.zaldarex.dimmi.carselection.ProductInstanceResultApi;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dao.helper.DatabaseHelper;
import com.zaldarex.dimmi.login.LoginUtils;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.zaldarex.dimmi.utility.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user registered on the stand-in with one car, stored on the device as login stores them.
 */
abstract class CarOwnerTestCase extends AppTestCase {

    ProductInstanceModel car;

    /** Registers an account, adds a car with the given mileage and stores both as login does. */
    void signUpWithCar(int mileage) throws Exception {
        startServer();
        Context app = RuntimeEnvironment.getApplication();
        // A real device always has an id; Robolectric starts without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
        String device = Utility.getDeviceId(app);

        UserModel user = new UserModel(store(7), "Ana Souza", "ana@example.com", "segredo");
        user.setPhone("11999998888");
        assertTrue(new UserRegistrationApi(device).persist(user).success());
        LoginUtils.saveUser(app, user, null);

        ProductModel product = new ProductApi(user.getToken(), device).findByBrandId(7).get(0);
        Map<String, String> form = Map.of("device_id", device, "product_id", "" + product.getApiId(),
                "year_model", "2015", "color", "0", "license_plate", "ABC1234", "mileage", "" + mileage);
        ProductInstanceResultApi reply = FakeInjector.provideRetrofit(app)
                .create(CustomerCarService.class).insert(form).execute().body();

        car = new ProductInstanceModel(product);
        car.setApiId(reply.getContent().getProductInstanceId());
        car.setPlate("ABC1234");
        car.setYear("2015");
        LoginUtils.saveUser(app, user, new ArrayList<>(List.of(car)), car.getApiId());
        // The server keeps dates to the second: readings typed later are not in the first one's
        // second, as a person's never are.
        Thread.sleep(1000);
    }

    /** Starts afresh on another device and logs in there, choosing the car for the dashboard. */
    void loginOnAnotherDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FakeInjector.getDatabaseHelper(app).close();
        DatabaseHelper.deleteDatabase(app);
        freshDatabase();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
        LoginResultApi login = new LoginApi("device-b").login("ana@example.com", "segredo");
        assertTrue(login.success());
        LoginUtils.saveUser(app, login.getUser(), login.getInstanceList(), car.getApiId());
    }

    /** Opens the dashboard as the launcher does and waits until the mileage card shows the text. */
    DashboardActivity openDashboard(String mileage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        intent.putExtra("SelectedStore", new UserDAO(RuntimeEnvironment.getApplication()).findUser().getSelectedStore());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        waitFor(() -> text(card(dashboard, 0), R.id.details).equals(mileage));
        return dashboard;
    }

    /** What pulling the card list down does. */
    static void pullToRefresh(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static boolean refreshing(Activity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing();
    }

    /** The text of the latest snackbar on screen, or null. */
    static String snackbar(Activity activity) {
        shadowOf(getMainLooper()).idle();
        return latestSnackbar(activity.getWindow().getDecorView());
    }

    private static String latestSnackbar(View view) {
        String found = view.getId() == android.support.design.R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = latestSnackbar(((ViewGroup) view).getChildAt(i));
            found = child != null ? child : found;
        }
        return found;
    }

    /** The card at the given position on the dashboard. */
    static View card(Activity dashboard, int position) {
        return ((ViewGroup) dashboard.findViewById(R.id.dashboard)).getChildAt(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps Salvar in the action bar, as a user does: a disabled item does nothing. */
    static void tapSave(Activity activity) {
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.action_save).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a view; the debouncing listeners take taps again once the looper has run. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
