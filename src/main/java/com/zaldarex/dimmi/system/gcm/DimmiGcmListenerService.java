/*
 * Turns each incoming GCM message into a system notification. onMessageReceived reads the title,
 * body and icon name from the message's nested notification bundle and maps the icon name to a
 * drawable through getIcon. It then posts a notification that opens DashboardActivity when tapped,
 * with the default notification sound and a short vibration. The drawable id doubles as the
 * notification id, so a new message replaces an earlier one that has the same icon.
 */
package com.zaldarex.dimmi.system.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.google.android.gms.gcm.GcmListenerService;

public class DimmiGcmListenerService extends GcmListenerService {

    //For logs
    private static final String LOG_TAG = DimmiGcmListenerService
            .class.getSimpleName();

    //Generic GCM types
    private static final String MESSAGE_TYPE = "type";
    private static final String TYPE_SCHEDULE = "schedule";
    private static final String TYPE_CHAT = "chat";

    //Generic GCM body
    private static final String DATA_NOTIFICATION = "notification";
    private static final String DATA_TITLE = "title";
    private static final String DATA_ICON = "icon";
    private static final String DATA_BODY = "body";

    //Schedule specific ids
    private static final String SCHEDULE_TYPE = "type";
    private static final String SCHEDULE_API_ID = "api_id";
    private static final String SCHEDULE_OBSERVATION = "observation";
    private static final String SCHEDULE_DATE = "date";
    private static final String SCHEDULE_STATUS = "status";

    //Chat specific ids
    private static final String CHAT_MESSAGE = "message";
    private static final String CHAT_AUTHOR = "author";
    private static final String CHAT_TYPE = "type";
    private static final String CHAT_FIREBASE_ID = "firebase_id";

    //Some constants
    private static final int REQUEST_CODE = 0;
    private static final int NEWS_ID = 0;
    private static final int PROMO_ID = 1;
    private static final int SCHEDULE_ID = 2;
    private static final int CHAT_ID = 3;
    private static final int MISC_ID = -1;
    private static final String TOPIC_NEWS = "news";
    private static final String TOPIC_PROMO = "promo";

    /**
     * Only the exact name ic_appointment selects the appointment drawable; any other value, null
     * included, falls back to the chat drawable.
     */
    @DrawableRes
    private int getIcon(final String iconString) {
        if ("ic_appointment".equals(iconString)) {
            return R.drawable.ic_appointment_notification;
        }
        return R.drawable.ic_chat_notification;
    }

    @Override
    public void onMessageReceived(final String from,
                                  final Bundle data) {

        // The message must carry a nested notification bundle; its title and body become the
        // notification's title and text.
        final Bundle notificationBundle = data.getBundle(DATA_NOTIFICATION);
        final String title = notificationBundle.getString(DATA_TITLE);
        final String message = notificationBundle.getString(DATA_BODY);

        @DrawableRes
        final int icon = getIcon(notificationBundle.getString(DATA_ICON));

        final Intent intent = new Intent(this, DashboardActivity.class);
        // Every message uses the same intent and request code 0, so one PendingIntent is shared,
        // and FLAG_UPDATE_CURRENT updates it rather than making a second one.
        final PendingIntent pendingIntent = PendingIntent
                .getActivity(this, REQUEST_CODE, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        final Uri uriNotificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibration pattern starts at once and then alternates 100 ms on and 100 ms off,
        // giving three short pulses.
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .setSound(uriNotificationSound)
                        .setVibrate(new long[]{0, 100, 100, 100, 100, 100, 100})
                        .setContentText(message);

        final NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // With the icon as the id, this service shows at most two notifications at a time, one for
        // each drawable getIcon can return.
        notificationManager.notify(icon, notificationBuilder.build());
    }
}
