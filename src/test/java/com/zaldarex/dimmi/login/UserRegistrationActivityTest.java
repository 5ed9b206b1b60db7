/*
 * Tests the registration form against the test server. Each case fills every field, checks the
 * terms box, picks a store in the spinner and taps confirm. A valid form creates the account,
 * saves the user with a token, sends the device's messaging token and opens the garage. Each
 * broken rule gets its own snackbar message and no user is saved. An email that is already
 * registered is refused once the server replies.
 */
package com.zaldarex.dimmi.login;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.garage.GarageActivity;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.utility.Utility;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class UserRegistrationActivityTest extends AccountTestCase {

    private UserRegistrationActivity activity;

    /**
     * The store spinner is only usable after the server's store list arrives, so every test waits
     * for it to have an adapter and be enabled.
     */
    @Before
    public void openForm() throws Exception {
        startServer();
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        Spinner stores = activity.findViewById(R.id.spinner_stores);
        waitFor(() -> stores.getAdapter() != null && stores.isEnabled());
    }

    /**
     * All six inputs are set on every call, so each call tests one whole form and nothing is left
     * over from the one before.
     */
    private void fill(String name, String email, String pass, String passConf, boolean terms, int store) {
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_text_pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.edit_text_pass_conf)).setText(passConf);
        ((CheckBox) activity.findViewById(R.id.terms_of_use)).setChecked(terms);
        ((Spinner) activity.findViewById(R.id.spinner_stores)).setSelection(store);
        // click also idles the main looper, so a local validation snackbar is already on screen
        // when fill returns.
        click(activity.findViewById(R.id.button_confirm));
    }

    @Test
    public void registersAccountAndOpensGarage() throws Exception {
        Spinner stores = activity.findViewById(R.id.spinner_stores);
        // Position 0 is the prompt and the stores follow, so store index 1 is "Lince Centro" and
        // index 0 picks no store.
        assertEquals(3, stores.getAdapter().getCount());
        assertEquals("Selecione a concessionária", stores.getAdapter().getItem(0).toString());
        assertEquals("Lince Centro", stores.getAdapter().getItem(1).toString());

        fill("Ana Souza", "ana@example.com", PASSWORD, PASSWORD, true, 1);
        Intent intent = waitForStart(activity);
        assertEquals(GarageActivity.class.getName(), intent.getComponent().getClassName());

        UserModel user = new UserDAO(activity).findUser();
        assertEquals("Ana Souza", user.getName());
        assertEquals("Lince Centro", user.getSelectedStore().getName());
        assertNotNull(user.getToken());
        // The device's messaging token reached the server.
        String gcmToken = InstanceID.getInstance(activity).getToken(
                activity.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(gcmToken, server.gcmTokens.get(Utility.getDeviceId(activity)));

        // Checks that the garage can be built from the intent the form started.
        Robolectric.buildActivity(GarageActivity.class, intent).setup();
    }

    @Test
    public void eachRuleShowsItsMessage() {
        fill("Ana", "ana@example.com", "123456", "123456", true, 1);
        assertEquals(activity.getString(R.string.invalid_name), snackbar(activity));
        fill("Ana Souza", "ana@example", "123456", "123456", true, 1);
        assertEquals(activity.getString(R.string.invalid_email), snackbar(activity));
        fill("Ana Souza", "ana@example.com", "12345", "12345", true, 1);
        assertEquals(activity.getString(R.string.invalid_password, 6), snackbar(activity));
        fill("Ana Souza", "ana@example.com", "123456", "123465", true, 1);
        assertEquals(activity.getString(R.string.password_not_confirmed), snackbar(activity));
        fill("Ana Souza", "ana@example.com", "123456", "123456", false, 1);
        assertEquals(activity.getString(R.string.must_agree_terms_of_use_and_privacy_policy), snackbar(activity));
        fill("Ana Souza", "ana@example.com", "123456", "123456", true, 0);
        assertEquals(activity.getString(R.string.invalid_dealer), snackbar(activity));
        assertNull(new UserDAO(activity).findUser());
    }

    @Test
    public void registeredEmailIsRefused() {
        registerAccount("ana@example.com");
        fill("Ana Souza", "ana@example.com", PASSWORD, PASSWORD, true, 1);
        // Unlike the local checks, this refusal needs the server's reply, which is signalled by
        // the confirm button coming back on.
        waitFor(() -> activity.findViewById(R.id.button_confirm).isEnabled());
        assertEquals(activity.getString(R.string.user_already_registered), snackbar(activity));
        assertNull(new UserDAO(activity).findUser());
    }
}
