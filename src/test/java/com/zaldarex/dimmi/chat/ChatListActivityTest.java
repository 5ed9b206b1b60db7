/*
 * Robolectric tests for the chat list screen, which read occurrences that storeChat and
 * OccurrenceDAO place in the local store before the activity is built. The first test reaches the
 * list through the dashboard's card tagged 1. It checks the row texts and the intent a tapped row
 * starts. The second test opens the list directly for a session whose server has no chat database
 * URL. It checks a row without a last message, an older last-message date, the link-error
 * snackbar, the hidden add button, and that a tapped row starts nothing.
 */
package com.zaldarex.dimmi.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import stubserver.ChatDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatListActivityTest extends ChatTestCase {

    /**
     * Calendar months count from zero, so the month argument 2 shows as 03 in the row's dd/MM/yyyy
     * created date.
     */
    private static final Date CREATED = new GregorianCalendar(2024, 2, 5, 10, 0).getTime();

    /**
     * Builds the list with the given intent and waits until its adapter holds exactly count rows.
     * populateItems then makes the ListView create its child views, so getChildAt returns rows
     * instead of null.
     */
    private static ChatListActivity open(Intent intent, int count) {
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.occurrences_list);
        // The URL is fetched before the list is loaded, on the same serial executor.
        waitFor(() -> rows.getAdapter().getCount() == count);
        shadowOf(rows).populateItems();
        return list;
    }

    @Test
    public void occurrencesCardListsTheCarsChatsAndOpensOne() throws Exception {
        Date now = new Date();
        // The last message is the current moment, so the row shows only its HH:mm time, with no
        // date.
        storeChat(session(true), CREATED, now);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewGroup cards = dashboard.findViewById(R.id.dashboard);
        // Looks through every dashboard card for the one whose tag is the Integer 1 and clicks it,
        // which starts the intent that open receives through nextStarted.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(cards.getChildAt(i).getTag()))
                cards.getChildAt(i).performClick();
        }
        ChatListActivity list = open(nextStarted(dashboard), 1);
        ListView rows = list.findViewById(R.id.occurrences_list);
        // These are the visible texts in layout order: title, status label, created date and
        // last-message time. The time is formatted with the default locale so that the expected
        // text is built the same way as the row's.
        assertEquals(Arrays.asList("Barulho no motor", "Em andamento", "05/03/2024",
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)), texts(rows.getChildAt(0)));
        assertEquals(View.GONE, list.findViewById(R.id.no_occurrences).getVisibility());

        shadowOf(rows).clickFirstItemContainingText("Barulho no motor");
        // The started intent carries the chat key that storeChat used, a URL under the chat
        // database's root, and the stored occurrence itself.
        Intent chat = nextStarted(list);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("-Kchat1", chat.getStringExtra("chatKey"));
        assertTrue(chat.getStringExtra("chatUrl").startsWith(ChatDatabase.start().url() + "/"));
        assertEquals("Barulho no motor", ((OccurrenceModel) chat.getSerializableExtra("occurrenceModel")).getTitle());
    }

    @Test
    public void withoutChatLinkTheListShowsTheLinkError() throws Exception {
        // Passing false leaves the server without a chat database URL, which is what makes the
        // link error appear.
        ProductInstanceModel car = session(false);
        storeChat(car, CREATED, new GregorianCalendar(2024, 2, 6, 9, 30).getTime());
        // A chat stored with no last message, as a download may bring it.
        new OccurrenceDAO(RuntimeEnvironment.getApplication()).persist(new OccurrenceModel().setFirebaseId("-Kchat2")
                .setTitle("Revisão").setDescription("Dez mil km").setStatus(OccurrenceStatus.WAITING).setCreated(CREATED).setProductInstanceModel(car));

        // With two occurrences stored for this car, open waits for exactly two rows.
        ChatListActivity list = open(new Intent().putExtra(ChatListActivity.PRODUCT_INSTANCE, car), 2);
        ListView rows = list.findViewById(R.id.occurrences_list);
        // It shows no time; an older last message shows its date as well.
        assertEquals("Revisão", texts(rows.getChildAt(0)).get(0));
        assertEquals("", texts(rows.getChildAt(0)).get(3));
        assertEquals("06/03/2024 09:30", texts(rows.getChildAt(1)).get(3));
        View decor = list.getWindow().getDecorView();
        // Without the link the screen reports the error in a snackbar and hides the add button.
        assertEquals(list.getString(R.string.firebase_link_error), snackbar(decor));
        assertEquals(View.GONE, list.findViewById(R.id.button_add).getVisibility());

        shadowOf(rows).clickFirstItemContainingText("Barulho no motor");
        // A tapped row starts no activity when there is no chat link.
        assertNull(nextStarted(list));
    }
}
