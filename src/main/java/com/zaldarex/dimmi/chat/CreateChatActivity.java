/*
 * A form for starting a new chat from a subject and a first message. Like the list screen, it
 * fetches the chat URL in the background, and the start menu item is enabled only once a Firebase
 * reference exists. On start it pushes a chat node under that URL with status, customer, product
 * instance and subject, then pushes the first message under the chat's "messages" child. It stores
 * a local OccurrenceModel in WAITING status and opens ChatActivity with the new key, the URL and
 * the stored model.
 */
package com.zaldarex.dimmi.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.client.Firebase;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.FirebaseApi;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;

import java.util.Date;
import java.util.HashMap;

public class CreateChatActivity extends BaseActivity {

    private static final String LOG_TAG = CreateChatActivity.class.getSimpleName();

    @BindView(R.id.subject_edit_text) EditText mSubject;
    @BindView(R.id.message_edit_text) EditText mMessage;

    /**
     * Keys of the chat node; OPEN_STATUS is the status value written when a chat is created.
     */
    public static final String STATUS = "status";
    public static final String OPEN_STATUS = "0";
    public static final String CUSTOMER = "customer";
    public static final String PRODUCT_INSTANCE = "product_instance";
    public static final String SUBJECT = "subject";
    /**
     * Same strings as ChatListActivity's keys, so ChatActivity reads the same extras from either
     * screen.
     */
    public static final String CHAT_KEY = "chatKey";
    public static final String CHAT_URL = "chatUrl";
    public static final String OCCURRENCE_MODEL = "occurrenceModel";

    private Firebase mFirebase;
    private String mFirebaseUrl;
    private ProductInstanceModel mProductInstanceModel;
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_creation);
        ButterKnife.bind(this);
        mProductInstanceModel = (ProductInstanceModel) getIntent().getSerializableExtra(ChatListActivity.PRODUCT_INSTANCE);

        FetchUrl fetchUrl = new FetchUrl();
        fetchUrl.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_chat, menu);
        // mFirebase is null until FetchUrl finishes, so the start item begins disabled; the later
        // menu rebuild enables it.
        menu.getItem(0).setEnabled(mFirebase != null);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the start item is handled here; any other item returns false.
        if (R.id.menu_start == item.getItemId()) {
            handled = true;
            if (!isDataValid()) {
                Snackbar.make(mMessage, R.string.chat_data_must_be_filled_in, Snackbar.LENGTH_LONG).show();
            } else {
                this.createChat();
            }
        }
        return handled;
    }

    private boolean isDataValid() {
        // Text containing only spaces counts as filled in.
        return !mSubject.getText().toString().isEmpty() && !mMessage.getText().toString().isEmpty();
    }

    private void createChat() {
        HashMap<String, String> chat = new HashMap<>();
        String subject = mSubject.getText().toString();
        String messageText = mMessage.getText().toString();
        UserDAO userDAO = new UserDAO(this);
        UserModel user = userDAO.findUser();
        int customerId = user.getApiId();
        String customerName = user.getName();
        // The product instance sent to Firebase comes from the user's selected instance, while the
        // intent's mProductInstanceModel goes on the local record.
        int productInstanceId = user.getSelectedInstance().getApiId();
        chat.put(STATUS, OPEN_STATUS);
        chat.put(CUSTOMER, String.valueOf(customerId));
        chat.put(PRODUCT_INSTANCE, String.valueOf(productInstanceId));
        chat.put(SUBJECT, subject);

        ChatMessage message = new ChatMessage(messageText, customerId, customerName, new Date());

        // push creates a child with a generated unique key, which becomes the chat key for the
        // local record and for ChatActivity.
        Firebase firebaseChat = mFirebase.push();
        firebaseChat.setValue(chat);
        Firebase messages = firebaseChat.child("messages");
        // The message is appended under its own generated key, after the chat fields are written.
        messages.push().setValue(message);

        OccurrenceModel occurrenceModel = new OccurrenceModel();
        // Creation time and last-message time both take the first message's timestamp.
        occurrenceModel.setFirebaseId(firebaseChat.getKey())
                .setTitle(subject)
                .setDescription(messageText)
                .setStatus(OccurrenceStatus.WAITING)
                .setCreated(message.getTime())
                .setLastMessage(message.getTime())
                .setProductInstanceModel(mProductInstanceModel);

        OccurrenceDAO occurrenceDAO = new OccurrenceDAO(this);
        // The model returned by persist, not the unsaved one, is handed to ChatActivity.
        OccurrenceModel persistedOccurrenceModel = occurrenceDAO.persist(occurrenceModel);

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(CHAT_KEY, firebaseChat.getKey());
        intent.putExtra(CHAT_URL, CreateChatActivity.this.mFirebaseUrl);
        intent.putExtra(OCCURRENCE_MODEL, persistedOccurrenceModel);
        startActivity(intent);
    }

    protected class FetchUrl extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String deviceId = Utility.getDeviceId(CreateChatActivity.this);
            UserDAO userDAO = new UserDAO(CreateChatActivity.this);
            UserModel user = userDAO.findUser();

            FirebaseApi firebaseApi = new FirebaseApi(user.getToken(), deviceId);
            return firebaseApi.getCreateChatUrl();
        }

        @Override
        protected void onPostExecute(String s) {
            Firebase.setAndroidContext(CreateChatActivity.this);
            // A non-null mFirebase is what enables the start item.
            mFirebase = new Firebase(s);
            mFirebaseUrl = s;
            // The menu may not be built yet: rebuilding it enables the start item either way.
            invalidateOptionsMenu();
        }
    }
}
