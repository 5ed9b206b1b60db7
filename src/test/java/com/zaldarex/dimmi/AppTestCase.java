package com.zaldarex.dimmi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.model.BrandModel;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.zaldarex.dimmi.utility.FakeInjector;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zaldarex.dimmi.utility.dynamicip.DynamicIpInjector;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh database per test and helpers to store a user and a car the
 * way login does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StoreServer server;

    @Before
    public void freshDatabase() throws Exception {
        // FakeInjector caches its helper statically, across the tests' application instances.
        Field helper = FakeInjector.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // ButterKnife turns taps off until the main looper runs again; Robolectric drops what an
        // earlier test left queued there, so taps are turned back on.
        Field taps = DebouncingOnClickListener.class.getDeclaredField("enabled");
        taps.setAccessible(true);
        taps.set(null, true);
        // Images load from this machine only (the drawer's avatar names an outside host).
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .downloader(new UrlConnectionDownloader(RuntimeEnvironment.getApplication()) {
                        @Override
                        public Response load(Uri uri, int networkPolicy) throws IOException {
                            if (!"127.0.0.1".equals(uri.getHost()))
                                throw new IOException("Not on this machine: " + uri);
                            return super.load(uri, networkPolicy);
                        }
                    }).build());
        } catch (IllegalStateException alreadySetByAnEarlierTest) {
        }
        // A device has an id; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * Starts the store's server stand-in and points the app at it, as debug_ip does.
     */
    protected void startServer() throws IOException {
        server = StoreServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(DynamicIpInjector.IP_KEY, server.url()).commit();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    protected static StoreModel store(int brandApiId) {
        StoreModel store = new StoreModel();
        store.setApiId(2);
        store.setName("Loja Centro");
        store.setDescription("Concessionária");
        store.setEmail("loja@example.com");
        store.setPhone("1133334444");
        store.setAddress("Rua A, 1");
        store.setBrand(new BrandModel(brandApiId, "Marca"));
        return store;
    }

    protected static UserModel storeUser(ProductInstanceModel selectedCar) {
        UserModel user = new UserModel(store(7), "Ana Souza", "ana@example.com", "segredo");
        user.setToken("token");
        user.setApiId(5);
        user.setSelectedInstance(selectedCar);
        return new UserDAO(RuntimeEnvironment.getApplication()).persist(user);
    }

    protected static ProductInstanceModel storeCar(String plate) {
        ProductModel product = new ProductModel();
        product.setApiId(11);
        product.setTitle("Sedan");
        product.setBrand(new BrandModel(7, "Marca"));
        ProductInstanceModel car = new ProductInstanceModel(product);
        car.setApiId(21);
        car.setPlate(plate);
        car.setYear("2015");
        return new CustomerCarDAO(RuntimeEnvironment.getApplication()).persist(car);
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads hand back.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Lets background work and the main looper run for a while.
     */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
