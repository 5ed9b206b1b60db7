/*
 * Builds a logged-in state for the dashboard tests through the app's own API classes against the
 * test server, then stores it on the device; callers must start the server first. open registers a
 * user at the first store the server lists, adds a car through the car service, and saves the user
 * and the car through LoginUtils with that car selected. The two smaller helpers read a TextView's
 * text and tap a drawer entry found by its tag.
 */
package com.zaldarex.dimmi.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.StoreApi;
import com.zaldarex.dimmi.api.UserRegistrationApi;
import com.zaldarex.dimmi.carselection.CustomerCarService;
import com.zaldarex.dimmi.carselection.ProductApi;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.login.LoginUtils;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.zaldarex.dimmi.utility.Utility;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A session the stand-in knows, made through the app's own calls: an account at store 2 with a
 * "Lince Sedan" (product 11), stored the way login stores them. Needs the stand-in started.
 */
public final class RegisteredSession {

    /**
     * Returns the user read back from UserDAO after saveUser, so it carries what the save wrote,
     * such as the selected car, and not the object built here.
     */
    public static UserModel open() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        String device = Utility.getDeviceId(app);
        UserModel user = new UserModel(new StoreApi(device).findAll().get(0), "Ana Souza", "ana@example.com", "segredo1");
        assertTrue(new UserRegistrationApi(device).persist(user).success());
        new UserDAO(app).persist(user);

        Map<String, String> form = new HashMap<>();
        form.put("device_id", device);
        form.put("product_id", "11");
        form.put("year_model", "2015");
        form.put("license_plate", "ABC1234");
        form.put("mileage", "12000");
        // The server's id for the new car links the local model to the remote record and is passed
        // to saveUser as the selected car.
        int carId = FakeInjector.provideRetrofit(app).create(CustomerCarService.class).insert(form).execute()
                .body().getContent().getProductInstanceId();
        // The product details of the local model come from the first product the server lists for
        // brand 7, fetched with an empty token.
        ProductInstanceModel car = new ProductInstanceModel(new ProductApi("", device).findByBrandId(7).get(0));
        car.setApiId(carId);
        car.setPlate("ABC1234");
        car.setYear("2015");
        List<ProductInstanceModel> cars = new ArrayList<>();
        cars.add(car);
        LoginUtils.saveUser(app, user, cars, carId);
        return new UserDAO(app).findUser();
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the dashboard drawer's entry (0 store, 1 garage, 2 settings, 3 log out). */
    public static void clickDrawerItem(DashboardActivity dashboard, int position) {
        // Pending main-thread work runs first, so the drawer's entries exist with their position
        // tags before the lookup.
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) dashboard.findViewById(R.id.left_drawer)).findViewWithTag(position).performClick();
    }
}
