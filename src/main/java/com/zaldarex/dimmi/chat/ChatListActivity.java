/*
 * Lists the locally stored occurrences of one product instance, which arrives in the intent, and
 * opens ChatActivity for a tapped row or CreateChatActivity from the add button. Two background
 * tasks feed the screen. FetchUrl asks the API for a chat URL using the stored user's token and
 * the device id. RefreshOccurrenceTask loads the rows from OccurrenceDAO. A row can be opened only
 * after the URL has been accepted by the Firebase client; until then a tap shows an error
 * snackbar.
 */
package com.zaldarex.dimmi.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseException;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.FirebaseApi;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;

import java.util.List;

public class ChatListActivity extends BaseActivity {

    /**
     * Intent extra keys. PRODUCT_INSTANCE is also read by CreateChatActivity, and the other three
     * hold the same strings CreateChatActivity uses when it starts ChatActivity.
     */
    public static final String PRODUCT_INSTANCE = "productInstance";
    public static final String CHAT_KEY = "chatKey";
    public static final String CHAT_URL = "chatUrl";
    public static final String OCCURRENCE_MODEL = "occurrenceModel";

    @BindView(R.id.occurrences_list) ListView mListView;
    @BindView(R.id.no_occurrences) TextView mNoOccurrences;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.button_add) FloatingActionButton mButtonAdd;

    private OccurrenceAdapter mAdapter;
    private ProductInstanceModel mProductInstance;
    /**
     * Set only by RefreshOccurrenceTask, so it is null until the first load finishes.
     */
    private List<OccurrenceModel> mOccurrences;
    /**
     * Set only when a Firebase reference could be built from the fetched URL; while null, openChat
     * refuses to open a chat.
     */
    private String mFirebaseUrl;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so this is the first load as well as the reload on
        // each return from a chat or creation screen.
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_occurrences);
        ButterKnife.bind(this);
        // refresh reads getLocalId from this object, so the extra must be present.
        mProductInstance = (ProductInstanceModel) getIntent().getSerializableExtra(PRODUCT_INSTANCE);

        mSwipeRefresh.setOnRefreshListener(() -> {
            refresh();
        });
        // Posted to run once the layout is attached, so the spinner shows during the first load;
        // RefreshOccurrenceTask turns it off.
        mSwipeRefresh.post(() -> {
            mSwipeRefresh.setRefreshing(true);
        });

        mAdapter = new OccurrenceAdapter(this);
        mListView.setAdapter(mAdapter);

        FetchUrl fetchUrl = new FetchUrl();
        fetchUrl.execute();
    }

    final void refresh() {
        RefreshOccurrenceTask task = new RefreshOccurrenceTask();
        // The local id is passed as the task parameter, while doInBackground queries by the
        // mProductInstance field itself.
        task.execute(mProductInstance.getLocalId());
    }

    @OnItemClick(R.id.occurrences_list)
    void openChat(int position) {
        // Positions match because mOccurrences and the adapter rows are replaced together in
        // RefreshOccurrenceTask.
        OccurrenceModel selectedOccurrence = mOccurrences.get(position);
        if (mFirebaseUrl != null) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra(CHAT_KEY, selectedOccurrence.getFirebaseId());
            intent.putExtra(CHAT_URL, mFirebaseUrl);
            intent.putExtra(OCCURRENCE_MODEL, selectedOccurrence);
            startActivity(intent);
        } else {
            Snackbar.make(mSwipeRefresh, R.string.firebase_link_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.button_add)
    void createChat() {
        Intent intent = new Intent(this, CreateChatActivity.class);
        intent.putExtra(PRODUCT_INSTANCE, mProductInstance);
        startActivity(intent);
    }

    /**
     * Runs the API call off the UI thread and keeps the URL only if the Firebase client accepts
     * it.
     */
    private class FetchUrl extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String deviceId = Utility.getDeviceId(ChatListActivity.this);
            UserDAO userDAO = new UserDAO(ChatListActivity.this);
            UserModel user = userDAO.findUser();

            FirebaseApi firebaseApi = new FirebaseApi(user.getToken(), deviceId);
            return firebaseApi.getCreateChatUrl();
        }

        @Override
        protected void onPostExecute(String s) {
            // The Android context must be set before the first Firebase reference is built.
            // Building one here tests the URL, and a FirebaseException also hides the add button.
            Firebase.setAndroidContext(ChatListActivity.this);
            try {
                new Firebase(s);
                mFirebaseUrl = s;
            } catch (FirebaseException e) {
                Snackbar.make(mListView, R.string.firebase_link_error, Snackbar.LENGTH_LONG).show();
                mButtonAdd.setVisibility(View.GONE);
            }
        }
    }

    private class RefreshOccurrenceTask extends AsyncTask<Integer, Void, List<OccurrenceModel>> {
        @Override
        protected List<OccurrenceModel> doInBackground(Integer... params) {
            OccurrenceDAO occurrenceDAO = new OccurrenceDAO(ChatListActivity.this);
            List<OccurrenceModel> occurrencesList = occurrenceDAO.findByProductInstance(mProductInstance);
            return occurrencesList;
        }

        @Override
        protected void onPostExecute(List<OccurrenceModel> occurrenceModels) {
            // Assigned on the UI thread together with the adapter update, so a click always
            // indexes the list the rows show.
            mOccurrences = occurrenceModels;
            // Clear then addAll replaces all rows; an empty result leaves zero rows and shows the
            // no-occurrences text.
            ChatListActivity.this.mAdapter.clear();
            ChatListActivity.this.mAdapter.addAll(occurrenceModels);
            mSwipeRefresh.setRefreshing(false);
            if (ChatListActivity.this.mAdapter.getCount() > 0) {
                mNoOccurrences.setVisibility(View.GONE);
            } else {
                mNoOccurrences.setVisibility(View.VISIBLE);
            }
        }
    }
}
