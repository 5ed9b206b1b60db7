package com.zaldarex.dimmi.chat;

import android.os.Looper;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.ChatDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's real Firebase client (firebase-client-android 2.5.2) against the chat database
 * stand-in, as ChatActivity uses it: listeners on a chat node, a message pushed under it.
 * Two tests, so the second one runs with the client's static state (connection, threads, the
 * first test's Application) left over from the first, as every later chat test will.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseProbeTest {

    @Test
    public void pushedMessageComesBackToListeners() throws Exception {
        probe("first");
    }

    @Test
    public void secondTestInTheSameJvmStillGetsCallbacks() throws Exception {
        probe("second");
    }

    private static void probe(String name) throws Exception {
        ChatDatabase db = ChatDatabase.start();
        // Only the first call per Robolectric sandbox counts; later ones are ignored by the client.
        Firebase.setAndroidContext(RuntimeEnvironment.getApplication());
        // http (ws), with the port, and a path of its own: the server keeps data for its lifetime.
        Firebase chat = new Firebase(db.url() + "/probe-" + UUID.randomUUID());

        AtomicReference<Object> value = new AtomicReference<>();
        AtomicReference<DataSnapshot> added = new AtomicReference<>();
        AtomicReference<Object> written = new AtomicReference<>();
        chat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    value.set(snapshot.getValue());
                }
            }

            @Override
            public void onCancelled(FirebaseError error) {
                value.set(error);
            }
        });
        chat.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                added.set(snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });

        Map<String, Object> message = new HashMap<>();
        message.put("text", "hello from the " + name + " test");
        message.put("user", 5L);
        Firebase pushed = chat.push();
        // The completion listener fires when the server has acknowledged the write.
        pushed.setValue(message, (error, ref) -> written.set(error == null ? "ok" : error));

        long start = System.currentTimeMillis();
        idleMainLooperUntil(() -> written.get() != null && value.get() != null && added.get() != null);
        System.out.println("ChatDatabaseProbeTest " + name + ": callbacks after "
                + (System.currentTimeMillis() - start) + " ms from " + db.url());

        assertEquals("ok", written.get());
        Map<String, Object> expected = new HashMap<>();
        expected.put(pushed.getKey(), message);
        assertEquals(expected, value.get());
        assertEquals(pushed.getKey(), added.get().getKey());
        assertEquals(message, added.get().getValue());
    }

    /** The client posts its callbacks to the main looper, which Robolectric runs only when told. */
    private static void idleMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no chat database callback within 10 s", condition.getAsBoolean());
    }
}
