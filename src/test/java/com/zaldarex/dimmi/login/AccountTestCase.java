package com.zaldarex.dimmi.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.api.UserRegistrationApi;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.utility.Utility;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the account screens' tests: the snackbar on screen, the next started screen
 * and an account registered at the server stand-in through the app's own api class.
 */
abstract class AccountTestCase extends AppTestCase {

    static final String PASSWORD = "segredo1";

    /** Clicks a view as a user does, then lets the debounced listeners take clicks again. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the newest snackbar on screen, or null. */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView last = lastSnackbar(activity.getWindow().getDecorView(), null);
        return last == null ? null : last.getText().toString();
    }

    private static TextView lastSnackbar(View view, TextView last) {
        if (view.getId() == android.support.design.R.id.snackbar_text)
            last = (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                last = lastSnackbar(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }

    static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        // waitFor asks more than once, and each ask takes the intent off the list.
        waitFor(() -> started[0] != null || (started[0] = nextStarted(activity)) != null);
        return started[0];
    }

    /** Registers an account at the stand-in, for store 2, and returns it with its token. */
    static UserModel registerAccount(String email) {
        StoreModel store = new StoreModel();
        store.setApiId(2);
        UserModel user = new UserModel(store, "Ana Souza", email, PASSWORD);
        String deviceId = Utility.getDeviceId(RuntimeEnvironment.getApplication());
        assertTrue(new UserRegistrationApi(deviceId).persist(user).success());
        return user;
    }
}
