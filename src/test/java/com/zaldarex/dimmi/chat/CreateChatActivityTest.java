/*
 * Tests of the new-chat form. openForm opens the empty chat list, taps its add button and builds
 * CreateChatActivity from the started intent, then waits until the "Iniciar" action item is
 * enabled. The first test starts a chat and checks the copy in the chat database, the local
 * occurrence and the first message on the chat screen. The second test checks that subject and
 * message are both required.
 */
package com.zaldarex.dimmi.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CreateChatActivityTest extends ChatTestCase {

    /** The action bar's "start" item as the user sees it. */
    private static View start(CreateChatActivity form) {
        // Searches the whole decor tree for a TextView reading "Iniciar". It returns null while no
        // such view exists, and openForm's wait relies on that.
        for (View view : views(form.getWindow().getDecorView())) {
            if (view instanceof TextView && "Iniciar".equals(((TextView) view).getText().toString()))
                return view;
        }
        return null;
    }

    /** The form, opened with the list's add button, once its start item is enabled. */
    private CreateChatActivity openForm(ProductInstanceModel car) {
        Intent intent = new Intent().putExtra(ChatListActivity.PRODUCT_INSTANCE, car);
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        // The car has no chats, so no_occurrences becoming visible shows that the list has
        // finished loading before add is tapped.
        waitFor(() -> list.findViewById(R.id.no_occurrences).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.button_add).performClick();
        CreateChatActivity form = Robolectric.buildActivity(CreateChatActivity.class, nextStarted(list)).setup().get();
        // The null check comes first so that the second call to start is only made on a view that
        // exists.
        waitFor(() -> start(form) != null && start(form).isEnabled());
        return form;
    }

    private static void fillAndStart(CreateChatActivity form, String subject, String message) {
        ((EditText) form.findViewById(R.id.subject_edit_text)).setText(subject);
        ((EditText) form.findViewById(R.id.message_edit_text)).setText(message);
        start(form).performClick();
    }

    @Test
    public void startsChatInTheDatabaseStoresItAndOpensIt() throws Exception {
        ProductInstanceModel car = session(true);
        CreateChatActivity form = openForm(car);
        fillAndStart(form, "Barulho no motor", "Faz um barulho ao frear.");

        Intent open = nextStarted(form);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        String key = open.getStringExtra("chatKey");
        // The chat node sits under the intent's chatUrl at the intent's key.
        Map<String, Object> chat = read(open.getStringExtra("chatUrl") + "/" + key);
        // The database stores the status as the string "0" and the ids as strings of their API
        // ids, while the local copy below keeps an Integer status.
        assertEquals("0", chat.get("status"));
        assertEquals(String.valueOf(user().getApiId()), chat.get("customer"));
        assertEquals(String.valueOf(car.getApiId()), chat.get("product_instance"));
        assertEquals("Barulho no motor", chat.get("subject"));
        Map<?, ?> messages = (Map<?, ?>) chat.get("messages");
        assertEquals(1, messages.size());
        // Messages are keyed by generated keys, so the only value is taken through the iterator.
        assertEquals("Faz um barulho ao frear.", ((Map<?, ?>) messages.values().iterator().next()).get("message"));

        List<OccurrenceModel> stored = new OccurrenceDAO(form).findByProductInstance(car);
        assertEquals(1, stored.size());
        assertEquals(key, stored.get(0).getFirebaseId());
        assertEquals("Barulho no motor", stored.get(0).getTitle());
        // The expected status is boxed so that assertEquals compares two Integer objects.
        assertEquals(Integer.valueOf(OccurrenceStatus.WAITING), stored.get(0).getStatus());

        // The chat screen shows the first message.
        ListView rows = Robolectric.buildActivity(ChatActivity.class, open).setup().get().findViewById(R.id.chat_list_view);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Faz um barulho ao frear.", ((ChatMessage) rows.getAdapter().getItem(0)).getMessage());
    }

    @Test
    public void subjectAndMessageAreRequired() throws Exception {
        ProductInstanceModel car = session(true);
        CreateChatActivity form = openForm(car);
        // An empty message brings up the fill-in error snackbar.
        fillAndStart(form, "Barulho no motor", "");
        assertEquals(form.getString(R.string.chat_data_must_be_filled_in), snackbar(form.getWindow().getDecorView()));
        fillAndStart(form, "", "Faz um barulho ao frear.");
        // An empty subject starts no activity either, and neither attempt stored an occurrence.
        assertNull(nextStarted(form));
        assertTrue(new OccurrenceDAO(form).findByProductInstance(car).isEmpty());
    }
}
