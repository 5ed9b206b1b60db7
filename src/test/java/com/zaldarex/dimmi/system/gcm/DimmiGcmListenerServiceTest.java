/*
 * Drives the push listener and the token-refresh listener directly. The first test feeds two
 * messages and reads back what the notification manager's shadow recorded. The second resets the
 * messaging singleton so a fresh token appears, then checks that a refresh delivers it to the
 * server under this device's id.
 */
package com.zaldarex.dimmi.system.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.zaldarex.dimmi.AppTestCase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.RegisteredSession;
import com.zaldarex.dimmi.utility.Utility;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class DimmiGcmListenerServiceTest extends AppTestCase {

    /**
     * Nests title, body and icon under a notification bundle, the shape onMessageReceived is given
     * in these tests.
     */
    private static Bundle message(String title, String body, String icon) {
        Bundle notification = new Bundle();
        notification.putString("title", title);
        notification.putString("body", body);
        notification.putString("icon", icon);
        Bundle data = new Bundle();
        data.putBundle("notification", notification);
        return data;
    }

    @Test
    public void pushMessagesShowNotificationsThatOpenTheDashboard() {
        DimmiGcmListenerService service = Robolectric.buildService(DimmiGcmListenerService.class).create().get();
        service.onMessageReceived("/topics/store-2", message("Agendamento confirmado", "Revisão amanhã às 10h", "ic_appointment"));
        service.onMessageReceived("/topics/news", message("Novidade", "Chegou o novo Lince", "ic_news"));

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Two entries means the second message did not replace the first.
        assertEquals(2, notifications.size());
        // Notifications are fetched by id, and each is expected under the drawable id matching its
        // icon name, ic_appointment here.
        Notification booking = notifications.getNotification(R.drawable.ic_appointment_notification);
        assertEquals("Agendamento confirmado", booking.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Revisão amanhã às 10h", booking.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent is read from the PendingIntent's saved intent and must target the
        // dashboard.
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(booking.contentIntent).getSavedIntent().getComponent().getClassName());
        // The ic_news icon is expected under the chat drawable's id.
        Notification news = notifications.getNotification(R.drawable.ic_chat_notification);
        assertEquals("Chegou o novo Lince", news.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheServer() throws Exception {
        startServer();
        RegisteredSession.open();
        Context app = RuntimeEnvironment.getApplication();
        String device = Utility.getDeviceId(app);
        // The device gets a new token: the messaging stand-in starts afresh.
        Field instance = InstanceID.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // With the cached instance gone, getInstance builds a new one.
        instance.set(null, null);
        String newToken = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        // Proves the server does not hold this token yet, so only the refresh can make the wait
        // below pass.
        assertNotEquals(newToken, server.gcmTokens.get(device));

        Robolectric.buildService(DimmiInstanceIDListenerService.class).create().get().onTokenRefresh();
        // The refresh finishes off the main thread; waitFor polls up to 500 times with 20 ms
        // sleeps, about ten seconds.
        waitFor(() -> newToken.equals(server.gcmTokens.get(device)));
    }
}
