/*
 * Tests the store detail screen in two cases. Opened from the dashboard drawer, it loads the store
 * from the server and keeps that copy locally. Opened with a store extra while the server is down,
 * it shows the store it was given. open waits for the progress bar to go away, which ends loading
 * in both cases.
 */
package com.zaldarex.dimmi.dashboard;

import android.content.Intent;
import android.view.View;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.annotations.dao.StoreDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.zaldarex.dimmi.dashboard.RegisteredSession.text;
import static org.junit.Assert.assertEquals;

public class StoreDetailActivityTest extends AppTestCase {

    /**
     * Runs the activity through setup and waits until the progress bar is GONE, which happens
     * after a failed load as well as after a successful one, as the second test shows.
     */
    private static StoreDetailActivity open(Intent intent) {
        StoreDetailActivity activity = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void drawerOpensTheStorePageFromTheServer() throws Exception {
        startServer();
        RegisteredSession.open();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Drawer entry 0 is the store.
        RegisteredSession.clickDrawerItem(dashboard, 0);
        Intent intent = nextStarted(dashboard);
        assertEquals(StoreDetailActivity.class.getName(), intent.getComponent().getClassName());

        StoreDetailActivity store = open(intent);
        assertEquals("Lince Centro", text(store.getWindow().getDecorView(), R.id.dealerName));
        assertEquals("Lince", text(store.getWindow().getDecorView(), R.id.brand));
        assertEquals("Av. Central, 100", text(store.getWindow().getDecorView(), R.id.address));
        assertEquals("Concessionária Lince.\n\nOficina\n\nPeças", text(store.getWindow().getDecorView(), R.id.description));
        assertEquals(View.VISIBLE, store.findViewById(R.id.dealerName).getVisibility());
        // The server's copy is stored beside the one the session keeps for the user.
        assertEquals("centro@lince.example", new StoreDAO(store).findByLocalId(2).getEmail());
    }

    @Test
    public void unreachableServerShowsTheStoreItWasGiven() throws Exception {
        startServer();
        // Stopped right after starting, so the screen's request fails.
        server.stop();
        // store(7) comes from AppTestCase; the fields it carries are what the screen must show
        // when the request fails.
        StoreDetailActivity store = open(new Intent().putExtra(StoreDetailActivity.STORE_EXTRA, store(7)));
        assertEquals("Loja Centro", text(store.getWindow().getDecorView(), R.id.dealerName));
        assertEquals("Concessionária", text(store.getWindow().getDecorView(), R.id.description));
        assertEquals("Marca", text(store.getWindow().getDecorView(), R.id.brand));
        assertEquals("1133334444", text(store.getWindow().getDecorView(), R.id.phone));
    }
}
