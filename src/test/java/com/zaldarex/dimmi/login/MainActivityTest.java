/*
 * Checks where the launch screen sends the user, based on the locally stored user: registration
 * when there is none, the garage when the user has no car, and the dashboard when the user has
 * one.
 */
package com.zaldarex.dimmi.login;

import android.content.Intent;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.garage.GarageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestCase {

    /**
     * Builds the launch screen and returns the first intent it started.
     */
    private Intent launch() {
        return nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void withoutStoredUserOpensRegistration() {
        assertEquals(UserRegistrationActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void userWithoutCarOpensGarage() {
        storeUser(null);
        assertEquals(GarageActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void userWithCarOpensDashboardWithStore() {
        storeUser(storeCar("ABC1234"));
        Intent intent = launch();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // The stored user's store reaches the dashboard as the "SelectedStore" extra.
        assertEquals("Loja Centro", ((StoreModel) intent.getSerializableExtra("SelectedStore")).getName());
    }
}
