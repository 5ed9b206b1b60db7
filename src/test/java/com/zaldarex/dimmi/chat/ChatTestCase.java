/*
 * Shared setup for the chat tests. session builds the account, the car and the saved login on the
 * server from startServer, and optionally gives that server a chat database URL. user and
 * storeChat then work on what session saved. storeSide, read and write go to the chat database
 * through the Firebase client. views, texts and snackbar read back what a screen shows.
 */
package com.zaldarex.dimmi.chat;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.api.LoginApi;
import com.zaldarex.dimmi.api.UserRegistrationApi;
import com.zaldarex.dimmi.api.result.LoginResultApi;
import com.zaldarex.dimmi.carselection.CustomerCarService;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.login.LoginUtils;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.zaldarex.dimmi.utility.Utility;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import stubserver.ChatDatabase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer's session as the app makes it: an account registered at the store's stand-in, a car
 * added through the app's Retrofit service, both stored as login stores them. The chat database
 * is written and read as the store does, through references of its own.
 */
abstract class ChatTestCase extends AppTestCase {

    /** Opens the session and returns the stored dashboard car. */
    ProductInstanceModel session(boolean withChatDatabase) throws Exception {
        startServer();
        // Without this call the server hands out no chat database URL, and the list then shows the
        // link error.
        if (withChatDatabase)
            server.setChatDatabase(ChatDatabase.start().url());
        Context app = RuntimeEnvironment.getApplication();
        String deviceId = Utility.getDeviceId(app);
        UserModel user = new UserModel(store(7), "Ana Souza", "ana@example.com", "segredo1");
        assertTrue(new UserRegistrationApi(deviceId).persist(user).success());
        // The first save has no instance list. The save after login replaces it with the server's
        // instances and dashboard car.
        LoginUtils.saveUser(app, user, null);
        // The car's fields go to CustomerCarService.insert. Map.of gives an immutable map.
        Map<String, String> car = Map.of("device_id", deviceId, "product_id", "11", "year_model", "2015",
                "license_plate", "ABC1234", "mileage", "1000");
        assertTrue(FakeInjector.provideRetrofit(app).create(CustomerCarService.class)
                .insert(car).execute().body().success());
        LoginResultApi login = new LoginApi(deviceId).login("ana@example.com", "segredo1");
        LoginUtils.saveUser(app, login.getUser(), login.getInstanceList(), login.getDashboardCar());
        return user().getSelectedInstance();
    }

    static UserModel user() {
        return new UserDAO(RuntimeEnvironment.getApplication()).findUser();
    }

    /**
     * Each call stores the same firebase id "-Kchat1" with status IN_PROGRESS and returns what
     * persist returns.
     */
    static OccurrenceModel storeChat(ProductInstanceModel car, Date created, Date lastMessage) {
        return new OccurrenceDAO(RuntimeEnvironment.getApplication()).persist(new OccurrenceModel()
                .setFirebaseId("-Kchat1").setTitle("Barulho no motor").setDescription("Ao frear")
                .setStatus(OccurrenceStatus.IN_PROGRESS).setCreated(created).setLastMessage(lastMessage)
                .setProductInstanceModel(car));
    }

    static Firebase storeSide(String url) {
        // The Firebase Android client needs an Android context set before any reference is
        // created.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        return new Firebase(url);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String url) {
        AtomicReference<Object> value = new AtomicReference<>();
        storeSide(url).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(FirebaseError error) {
                value.set(error);
            }
        });
        waitFor(() -> value.get() != null);
        return (Map<String, Object>) value.get();
    }

    /** Writes and waits for the database's acknowledgement. */
    static void write(Firebase ref, Object value) {
        AtomicReference<Object> done = new AtomicReference<>();
        // The completion callback records "ok" or the error, so the wait ends either way. The
        // error itself is not checked.
        ref.setValue(value, (error, r) -> done.set(error == null ? "ok" : error));
        waitFor(() -> done.get() != null);
    }

    /** The view and all views under it, in layout order. */
    static List<View> views(View view) {
        // Depth-first pre-order walk: each group comes before its children, and the children are
        // visited recursively.
        List<View> views = new ArrayList<>();
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        return views;
    }

    /** The texts a row shows. */
    static List<String> texts(View row) {
        // Only VISIBLE TextViews are kept. An index into this list counts visible texts only, and
        // a visible empty TextView gives "".
        return views(row).stream().filter(v -> v instanceof TextView && v.getVisibility() == View.VISIBLE)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    /** The text of the newest snackbar on screen, or null. */
    static String snackbar(View decor) {
        // Idling the main looper first runs any posted work that shows a snackbar. The reduce step
        // keeps the last matching view in layout order.
        shadowOf(Looper.getMainLooper()).idle();
        return views(decor).stream().filter(v -> v.getId() == android.support.design.R.id.snackbar_text)
                .map(v -> ((TextView) v).getText().toString()).reduce((first, last) -> last).orElse(null);
    }
}
