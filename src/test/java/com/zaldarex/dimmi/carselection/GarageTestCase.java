/*
 * Builds a registered customer through the app's own API classes. register starts the server,
 * writes the device id, looks the store up by id, registers the user and saves the session. addCar
 * posts a car form through Retrofit's CustomerCarService and stores the car locally under the id
 * the server returns. register must run before addCar, since it starts the server and sets app.
 * search and find drive the action-bar search from outside the activity.
 */
package com.zaldarex.dimmi.carselection;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.provider.Settings;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.api.StoreApi;
import com.zaldarex.dimmi.api.UserRegistrationApi;
import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.login.LoginUtils;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.FakeInjector;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer registered through the app's own calls against the server stand-in, with cars added
 * the way the car form adds them.
 */
public abstract class GarageTestCase extends AppTestCase {

    /**
     * Written as ANDROID_ID in register, replacing the value AppTestCase sets, and passed to every
     * API call made here, so both carry one value.
     */
    protected static final String DEVICE = "3f9a1c7e5b2d4680";

    protected Application app;

    /** Registers a customer of the given store, as registration does, and stores the session. */
    protected void register(int storeId) throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        UserModel user = new UserModel(null, "Ana Souza", "ana@example.com", "segredo1");
        // Scans every store. If none has the id, the user is registered with no selected store; if
        // several have it, the last one is kept.
        for (StoreModel store : new StoreApi(DEVICE).findAll())
            if (store.getApiId() == storeId)
                user.setSelectedStore(store);
        user.setPhone("11987654321");
        assertTrue(new UserRegistrationApi(DEVICE).persist(user).success());
        LoginUtils.saveUser(app, user, null);
    }

    /** Sends a car of one of brand 7's models to the server and stores it, as the car form does. */
    protected ProductInstanceModel addCar(int productId, String plate, String year) throws Exception {
        // productId must be one of brand 7's models; otherwise car stays null and setPlate throws
        // a NullPointerException.
        ProductInstanceModel car = null;
        for (ProductModel product : new ProductApi("", DEVICE).findByBrandId(7))
            if (product.getApiId() == productId)
                car = new ProductInstanceModel(product);
        car.setPlate(plate);
        car.setYear(year);
        // Color 2 is the one editsStoredCar expects the form to show as "Preto".
        car.setColor(2);
        // Takes whichever variation id the map yields first. The tests read its name back through
        // the same id, so they don't depend on which one it is.
        car.setVariationApiId(car.getProduct().getModelVariations().keySet().iterator().next());
        // Carries the same values as the local car: the color "2" matches setColor(2), and the
        // mileage is fixed at 10000.
        Map<String, String> form = new HashMap<>();
        form.put("device_id", DEVICE);
        form.put("product_id", Integer.toString(productId));
        form.put("product_variation_id", Integer.toString(car.getVariationApiId()));
        form.put("year_model", year);
        form.put("color", "2");
        form.put("license_plate", plate);
        form.put("mileage", "10000");
        // Uses body() without a check, so the server must accept the insert. Its productInstanceId
        // becomes the local car's apiId, which links the two.
        car.setApiId(FakeInjector.provideRetrofit(app).create(CustomerCarService.class)
                .insert(form).execute().body().getContent().getProductInstanceId());
        return new CustomerCarDAO(app).persist(car);
    }

    /** Opens the search in the action bar's menu, as the activity built it, and types the query. */
    protected static void search(Activity activity, String query) {
        // Runs the main-looper work due within 100 ms, so that the action bar's menu exists before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MenuItem item = find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu()
                .findItem(com.zaldarex.dimmi.R.id.search);
        // The query is set without submitting, so only the text change drives the filtering.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first match,
     * which may be the starting view itself. It returns null when nothing matches, and search
     * would then throw on getMenu().
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
