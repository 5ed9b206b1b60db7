/*
 * Checks the log-out entry of the dashboard drawer for a registered session. Answering the
 * confirmation with the negative button keeps the database and starts nothing. The positive button
 * deletes the database file, starts MainActivity and kills the process. A fresh start afterwards
 * sends the user to registration, because no account is stored any more.
 */
package com.zaldarex.dimmi.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.login.MainActivity;
import com.zaldarex.dimmi.login.UserRegistrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AppTestCase {

    /**
     * Drawer entry 3 is log out; the dialog's message is compared with the string resource before
     * any button is tapped.
     */
    private static AlertDialog askToLeave(DashboardActivity dashboard) {
        RegisteredSession.clickDrawerItem(dashboard, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.text_logout), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void confirmedLogoutDeletesTheDataAndQuits() throws Exception {
        startServer();
        RegisteredSession.open();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The path is taken first so the file can still be checked after the activity deletes it.
        File database = dashboard.getDatabasePath("mDatabase.db");

        askToLeave(dashboard).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(database.exists());
        assertNull(nextStarted(dashboard));

        askToLeave(dashboard).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(database.exists());
        Intent relaunch = nextStarted(dashboard);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, relaunch).setup();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The next start is a new process, which opens the database afresh.
        freshDatabase();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored user, MainActivity moves on to the registration screen.
        assertEquals(UserRegistrationActivity.class.getName(), nextStarted(next).getComponent().getClassName());
    }
}
