/*
 * Exercises ChatActivity against the chat database and the store server. openChat sets up a
 * session and a chat record as the store sees it, and builds the Intent the screen opens with.
 * Tests then write messages from the store's side, press the send button with raw touch events,
 * and check the list rows, the stored occurrence's status and the media bytes the server hands
 * back. MediaStoreProvider answers the media-store calls that the camera flow makes.
 */
package com.zaldarex.dimmi.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.FirebaseApi;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends ChatTestCase {

    /**
     * An author id other than the customer's, so messages written under it show as TYPE_OTHERS.
     */
    private static final int STORE_AGENT = 900;

    /**
     * Set only by openChat, so each test calls openChat before using mChat or mCar.
     */
    private String mChat;
    private ProductInstanceModel mCar;

    /** A chat the customer started, as the store sees it in the database, and its stored occurrence. */
    private Intent openChat() throws Exception {
        mCar = session(true);
        String url = new FirebaseApi(user().getToken(), Utility.getDeviceId(RuntimeEnvironment.getApplication()))
                .getCreateChatUrl();
        // The same key goes into the chatKey extra below. The screen is given the parent URL and
        // the key, and must put them back together to reach the record written here.
        mChat = url + "/-Kchat1";
        write(storeSide(mChat), Map.of("status", "1", "subject", "Barulho no motor"));
        return new Intent().putExtra("chatKey", "-Kchat1").putExtra("chatUrl", url)
                .putExtra("occurrenceModel", storeChat(mCar, new Date(), null));
    }

    /**
     * Builds the message shape the screen reads: text, an author with an id and a name, and a
     * timestamp taken from the current clock.
     */
    private static Map<String, Object> message(String text, int authorId, String name) {
        return Map.of("message", text, "author", Map.of("id", authorId, "name", name),
                "time", System.currentTimeMillis());
    }

    /**
     * Waits for the adapter to reach the count. populateItems then creates the row views, without
     * which getChildAt returns nothing.
     */
    private static ListView rows(Activity chat, int count) {
        ListView rows = chat.findViewById(R.id.chat_list_view);
        waitFor(() -> rows.getAdapter().getCount() == count);
        shadowOf(rows).populateItems();
        return rows;
    }

    private static ChatMessage item(ListView rows, int position) {
        return (ChatMessage) rows.getAdapter().getItem(position);
    }

    /**
     * Sends one event at (x, 0). An x of -10 lies left of the button, outside its bounds.
     */
    private static void touch(View button, int action, float x) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    /**
     * Rebuilds the attachment URL from the message's bucket, author id and api_name, and downloads
     * it, so the check sees what the server actually stored.
     */
    private static byte[] served(ChatMessage media) throws Exception {
        String url = ApiEndpoints.getImageAttachment(media.getMedia().get("bucket"),
                media.getAuthor().getId(), media.getMedia().get("api_name"));
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Two messages already in the chat, one from the customer's own id and one from STORE_AGENT,
     * show as TYPE_ME and TYPE_OTHERS. The customer's reply, the store's next message and the
     * store's change of status must each reach the open screen while it stays open.
     */
    @Test
    public void conversationWithTheStoreUntilResolved() throws Exception {
        Intent intent = openChat();
        Firebase messages = storeSide(mChat + "/messages");
        write(messages.push(), message("Faz um barulho ao frear.", user().getApiId(), "Ana Souza"));
        write(messages.push(), message("Pode trazer amanhã?", STORE_AGENT, "Carlos"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView rows = rows(chat, 2);
        // Only the first two texts of a row are compared: the "name diz:" header and the message.
        assertEquals(List.of("Ana Souza diz:", "Faz um barulho ao frear."), texts(rows.getChildAt(0)).subList(0, 2));
        assertEquals(List.of("Carlos diz:", "Pode trazer amanhã?"), texts(rows.getChildAt(1)).subList(0, 2));
        assertEquals(ChatMessage.TYPE_ME, rows.getAdapter().getItemViewType(0));
        assertEquals(ChatMessage.TYPE_OTHERS, rows.getAdapter().getItemViewType(1));

        // The customer answers.
        EditText field = chat.findViewById(R.id.message_edit_text);
        View send = chat.findViewById(R.id.send_button);
        field.setText("Amanhã cedo.");
        // A press and release on send with text in the field sends that text; with the field empty
        // the same gesture records audio instead.
        touch(send, MotionEvent.ACTION_DOWN, 0);
        touch(send, MotionEvent.ACTION_UP, 0);
        rows = rows(chat, 3);
        assertEquals("Amanhã cedo.", item(rows, 2).getMessage());
        assertEquals("", field.getText().toString());
        // Three messages in the database record shows the reply was written there, not only added
        // to the list.
        assertEquals(3, ((Map<?, ?>) read(mChat).get("messages")).size());

        // The store writes into the same conversation.
        write(messages.push(), message("Combinado.", STORE_AGENT, "Carlos"));
        rows = rows(chat, 4);
        assertEquals(List.of("Carlos diz:", "Combinado."), texts(rows.getChildAt(3)).subList(0, 2));

        // ... and resolves it.
        write(storeSide(mChat + "/status"), 2);
        // Resolving disables both the field and send, shows chat_resolved, and updates the locally
        // stored occurrence to RESOLVED.
        waitFor(() -> !field.isEnabled());
        assertFalse(send.isEnabled());
        assertEquals(chat.getString(R.string.chat_resolved), ShadowToast.getTextOfLatestToast());
        OccurrenceModel stored = new OccurrenceDAO(chat).findByProductInstance(mCar).get(0);
        assertEquals(Integer.valueOf(OccurrenceStatus.RESOLVED), stored.getStatus());
    }

    /**
     * Sends a gallery picture and then a recording, and checks each message's type and local file,
     * and the bytes served back. A recording released off the button must send nothing.
     */
    @Test
    public void pictureAndRecordingAreSentAndUploaded() throws Exception {
        Intent intent = openChat();
        // Granted up front, so neither the picture chooser nor the recorder stops for a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        // A picture from the gallery.
        File picture = new File(chat.getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file's bytes are kept before sending so the test can show afterwards that the upload
        // didn't change the gallery file.
        byte[] original = Files.readAllBytes(picture.toPath());
        shadowOf(chat).clickMenuItem(R.id.menu_choose_a_picture);
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ListView rows = chat.findViewById(R.id.chat_list_view);
        // Waits until the message's media status reads "uploaded", not just until the row appears,
        // since the upload runs after the message is listed.
        waitFor(() -> rows.getAdapter().getCount() == 1
                && "uploaded".equals(item(rows, 0).getMedia().get("status")));
        ChatMessage image = item(rows, 0);
        assertEquals(ChatMessage.TYPE_MY_IMAGE, image.getMediaType());
        assertEquals(picture.getPath(), image.getMedia().get("local_name"));
        // What was served is a shrunk copy; the gallery's picture is left as it was.
        assertArrayEquals(original, Files.readAllBytes(picture.toPath()));
        byte[] sent = served(image);
        // The served copy decodes 64 pixels wide, so a picture this small keeps its width.
        assertEquals(64, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        shadowOf(rows).populateItems();
        assertEquals("Ana Souza enviou uma imagem:", texts(rows.getChildAt(0)).get(0));

        // A recording: the send button held down with the field empty, released on it.
        View send = chat.findViewById(R.id.send_button);
        TextView status = chat.findViewById(R.id.recording_status);
        touch(send, MotionEvent.ACTION_DOWN, 0);
        assertEquals(chat.getString(R.string.recording), status.getText().toString());
        // Robolectric's MediaRecorder writes no audio, so the test writes known bytes to the
        // recorder's output path itself. The served recording must then match those bytes exactly.
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "mRecorder");
        byte[] audio = "3gp audio".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), audio);
        touch(send, MotionEvent.ACTION_UP, 0);
        waitFor(() -> rows.getAdapter().getCount() == 2
                && "uploaded".equals(item(rows, 1).getMedia().get("status")));
        ChatMessage recording = item(rows, 1);
        assertEquals(ChatMessage.TYPE_MY_AUDIO, recording.getMediaType());
        assertArrayEquals(audio, served(recording));
        shadowOf(rows).populateItems();
        assertEquals("Ana Souza enviou um áudio:", texts(rows.getChildAt(1)).get(0));
        assertTrue(rows.getChildAt(1).findViewById(R.id.play_button).isEnabled());

        // Released off the button, the recording is discarded.
        touch(send, MotionEvent.ACTION_DOWN, 0);
        // Released at x = -10, outside the button. After half a second the list still holds two
        // messages, the recording status is hidden, and the database also holds only the picture
        // and the first recording.
        touch(send, MotionEvent.ACTION_UP, -10);
        idleFor(500);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(2, ((Map<?, ?>) read(mChat).get("messages")).size());
    }

    /** The device's media store, as far as a camera Intent's output file needs it: a scanned file keeps its Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every method name gets the same answer: the path in arg comes back as a file: Uri under
         * Intent.EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        /**
         * Every query returns null, and FileUtils.getPath answers a null cursor with null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The camera's output file must still be found and sent after the chat screen is recreated and
     * the result arrives with no data.
     */
    @Test
    public void panoramaTakenWithTheCameraIsSentAfterTheChatIsRecreated() throws Exception {
        Intent intent = openChat();
        // Registers the provider under the media store's authority, so resolver calls on
        // MediaStore Uris reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // A matching activity is registered for ACTION_IMAGE_CAPTURE so the package manager
        // resolves the capture Intent; the shown component is never actually run.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(controller.get().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(controller.get()).clickMenuItem(R.id.menu_take_a_picture);
        IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera writes a wide panorama of fine detail, over 200 KB even at the lowest quality.
        int[] pixels = new int[6000 * 1000];
        // A fixed seed gives the same pixels on every run: each pixel is opaque (alpha 0xff) with
        // random red, green and blue.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(pixels, 6000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Meanwhile the chat screen is recreated, and the camera's result reaches the new one.
        ChatActivity chat = controller.recreate().get();
        // The result carries no data, so the recreated screen has to know the output Uri from
        // before it was recreated.
        shadowOf(chat).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);

        ListView rows = chat.findViewById(R.id.chat_list_view);
        waitFor(() -> rows.getAdapter().getCount() == 1
                && "uploaded".equals(item(rows, 0).getMedia().get("status")));
        assertEquals(output.getPath(), item(rows, 0).getMedia().get("local_name"));
        byte[] sent = served(item(rows, 0));
        // The uploaded image decodes at the capture's full width of 6000 pixels.
        assertEquals(6000, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
    }
}
