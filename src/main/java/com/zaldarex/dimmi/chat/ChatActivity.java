package com.zaldarex.dimmi.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.base.ApiFileSender;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;
import com.zaldarex.dimmi.utility.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat activity.
 */
public class ChatActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Messages container name.
     */
    public static final String MESSAGES_CONTAINER = "messages";

    /**
     * Placeholder inserted in empty message fields.
     */
    public static final String NULL_PLACEHOLDER = "";

    /**
     * The tag to identify this class.
     */
    private static final String LOG_TAG = ChatActivity.class.getSimpleName();

    /**
     * The menu object.
     */
    private Menu mMenu;

    /**
     * Used to know if the recording audio permission have been granted.
     */
    private boolean mPermissionRecordAudio = true;

    /**
     * Used to know if the read files permission have been granted.
     */
    private boolean mPermissionReadFiles = true;

    /**
     * Used to identify the activity that gonna take a picture.
     */
    private static final int TAKE_A_PICTURE = 1;

    /**
     * Used to identify the activity that gonna choose a picture from gallery.
     */
    private static final int SELECT_FROM_GALLERY = 2;

    /**
     * System User id.
     */
    private int mSystemId = -1;

    /**
     * User id.
     */
    private int mUserApiId;

    /**
     * To keep user name.
     */
    private String mUserName;

    /**
     * Keep the name of the audio file to play.
     */
    private String mAudioFileName;

    /**
     * EditText for the text message.
     */
    private EditText mMessage;

    /**
     * Button to send the text message.
     */
    private FloatingActionButton mButtonSend;

    /**
     * MediaRecorder object to record audio messages.
     */
    private MediaRecorder mRecorder = null;

    /**
     * MediaPlayer object to play audio messages.
     */
    private MediaPlayer mPlayer = null;

    /**
     * A Firebase object used as message container.
     */
    private Firebase mFirebase;

    /**
     * ListView used as display message in chat.
     */
    private ListView mChatListView;

    /**
     * The adapter of the ListView.
     */
    private ChatAdapter mAdapter;

    /**
     * The current TextView status.
     */
    private TextView mStatusTextView;

    /**
     * The current chat state.
     */
    private ChatState mChatState;

    /**
     * The listener of the firebase conversation data.
     */
    private ValueEventListener mFirebaseEventListener;

    /**
     * The current conversation key.
     */
    private String mChatKey;

    /**
     * The current chat url.
     */
    private String mChatUrl;

    /**
     * Used to check initialization.
     */
    private Boolean isInitialization = true;

    /**
     * Used to check if the activity is visible.
     */
    private Boolean activityVisible = true;

    /**
     * The current occurrences model.
     */
    private OccurrenceModel mOccurrenceModel;

    /**
     * Stores the messages that is being listened.
     */
    private HashMap<String, ChatMessage> mCurrentMessages;

    /**
     * The Uri of the image file.
     */
    private Uri mImageUri;

    /**
     * Chat activity condition.
     */
    private enum ChatState {
        SEND_TEXT,
        RECORD_AUDIO
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mCurrentMessages = new HashMap<>();
        mStatusTextView = (TextView) findViewById(R.id.recording_status);
        loadUser();
        activityVisible = true;

        mOccurrenceModel = (OccurrenceModel) getIntent().getSerializableExtra("occurrenceModel");
        mChatKey = getIntent().getStringExtra("chatKey");
        mChatUrl = getIntent().getStringExtra("chatUrl");
        // The camera's output Uri outlives a recreation while the camera app is in front.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable("imageUri");
        }
        // The conversation node is the chat url and the chat key joined by a slash; each extra has
        // to be present or the word "null" becomes part of the path.
        String chatConversationUrl = mChatUrl + "/" + mChatKey;
        mFirebase = new Firebase(chatConversationUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", mImageUri);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_chat, mMenu);
        mMenu.findItem(R.id.menu_take_a_picture).setEnabled(mPermissionReadFiles);
        mMenu.findItem(R.id.menu_choose_a_picture).setEnabled(mPermissionReadFiles);
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int menuId = item.getItemId();
        if (menuId == R.id.menu_take_a_picture) {
            takeAPicture();
        } else if (menuId == R.id.menu_choose_a_picture) {
            chooseAPicture();
        } else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * Get the current file sequence.
     *
     * @return the file sequence.
     */
    private String getFileSequence() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January gives "00"; the hour is the 24-hour field. For
        // 5 March 2016 at 14:07:09 the result is "20160205140709".
        return String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.YEAR)) +
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MONTH)) +
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.DAY_OF_MONTH)) +
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE)) +
                String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.SECOND));
    }

    private Uri createImageUri() {
        // The name has a resolution of one second, so two pictures taken within the same second
        // get the same Uri.
        String sequence = getFileSequence();
        File directory = new File(Environment.getExternalStorageDirectory() + "/dimmi/images/");
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        return Uri.parse("file://" + Environment.getExternalStorageDirectory()
                + "/dimmi/images/picture_" + sequence + ".jpg");
    }

    private void takeAPicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            mImageUri = createImageUri();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(takePictureIntent, TAKE_A_PICTURE);
        }
    }

    private void chooseAPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_a_picture)),
                SELECT_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_A_PICTURE) {
                sendImage(mImageUri);
            } else if (requestCode == SELECT_FROM_GALLERY) {
                sendImage(data.getData());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Result of the request made in requestPermissions()
        if (requestCode == 0) {
            // Request code 0 is the one used in requestPermissions; the flag is reset and then
            // ANDed, so a single denial among the requested permissions turns audio recording off.
            mPermissionRecordAudio = true;
            for (int i = 0; i < permissions.length; i++) {
                mPermissionRecordAudio &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                // Read access is tracked separately because it alone enables the picture menu
                // items.
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    mPermissionReadFiles = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    // This assumes the options menu has already been created; mMenu is only set in
                    // onCreateOptionsMenu.
                    mMenu.findItem(R.id.menu_take_a_picture).setEnabled(mPermissionReadFiles);
                    mMenu.findItem(R.id.menu_choose_a_picture).setEnabled(mPermissionReadFiles);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_button) {
            play(v);
        }

    }

    /**
     * Plays an audio message.
     *
     * @param v The View object.
     */
    private void play(View v) {
        @SuppressWarnings("unchecked")
        Map<String, String> media = (Map<String, String>) v.getTag();
        final Button button = (Button) v;
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                button.setBackgroundResource(R.drawable.ic_play_white);
                unlockRotation();
            } else {
                // A new player is made only when none exists or a different file is tapped;
                // tapping the same file again resumes the paused player.
                if (mPlayer == null || !getAudioFileName().equals(media.get("local_name"))) {
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    setAudioFileName(media.get("local_name"));
                    // The media's local name is expanded into the audio folder path with the
                    // "audio_" prefix and ".3gp" extension, matching what startRecording writes.
                    mPlayer.setDataSource(ChatActivity.this,
                            Uri.parse(getCompleteAudioFileName()));
                    mPlayer.prepare();
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            button.setBackgroundResource(R.drawable.ic_play_white);
                            unlockRotation();
                        }
                    });

                }
                mPlayer.start();
                button.setBackgroundResource(R.drawable.ic_pause_white);
                // Rotation is locked during playback and unlocked on pause or completion, so a
                // rotation does not restart the activity mid-play.
                lockRotation();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The intent extras are read again here so onStart rebuilds the same conversation url that
        // onCreate used for mFirebase.
        mOccurrenceModel = (OccurrenceModel) getIntent().getSerializableExtra("occurrenceModel");
        mChatKey = getIntent().getStringExtra("chatKey");
        mChatUrl = getIntent().getStringExtra("chatUrl");
        String chatConversationUrl = mChatUrl + "/" + mChatKey;

        Firebase.setAndroidContext(this);
        mFirebaseEventListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Status is handled before the messages are converted so that isInitialization is
                // still true on the very first snapshot.
                statusManipulation(dataSnapshot.child("status"));
                convertData(dataSnapshot.child(MESSAGES_CONTAINER));
                // With no messages the adapter count is 0 and the scroll target is -1.
                mChatListView
                        .smoothScrollToPosition(mAdapter.getCount() - 1);
            }

            public void onCancelled(FirebaseError firebaseError) {
            }
        };

        // The listener is added here and again in onResume, and removed in onPause and in onStop,
        // so both add calls follow each other on a normal start.
        mFirebase.addValueEventListener(mFirebaseEventListener);
        // The adapter and list are bound only after the listener is added, and only on the first
        // start, so a restart keeps the listeners and the typed draft; the listener reads
        // mAdapter and mChatListView, so they must exist before the first data change is
        // delivered.
        if (mAdapter == null) {
            bindComponents();
        }
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        mFirebase.addValueEventListener(mFirebaseEventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        mFirebase.removeEventListener(mFirebaseEventListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityVisible = false;
        mFirebase.removeEventListener(mFirebaseEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Helper that checks if the motion event is under given view.
     *
     * @param event The MotionEvent.
     * @param v     The given View object.
     * @return true if the vent is under the View otherwise false.
     */
    public boolean isMotionEventInsideView(MotionEvent event, View v) {
        return (event.getX() >= 0 && event.getX() <= v.getWidth() && event
                .getY() >= 0 && event.getY() <= v.getHeight());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override

    public boolean onTouch(View v, MotionEvent event) {

        boolean retValue = false;
        boolean isInsideView = isMotionEventInsideView(event, v);

        // Text is sent only when the finger is lifted inside the button; a release outside does
        // nothing.
        if (ChatState.SEND_TEXT.equals(mChatState) && isInsideView
                && event.getAction() == MotionEvent.ACTION_UP) {
            sendMessage();
        } else if (ChatState.RECORD_AUDIO.equals(mChatState)) {
            mStatusTextView.setVisibility(View.VISIBLE);
            if (isInsideView) {
                mStatusTextView.setText(R.string.recording);
            } else {
                mStatusTextView.setText(R.string.cancel_recording);
            }
            // Lifting inside sends the recording and lifting outside discards it; both assume
            // ACTION_DOWN already started mRecorder.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                unlockRotation();
                if (isInsideView) {
                    sendRecording();
                } else {
                    discardRecording();
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The screen orientation is locked while recording, so a rotation cannot restart
                // the activity during the take.
                lockRotation();
                startRecording();
            }
            retValue = true;
        }
        return retValue;
    }

    /**
     * Do not lock the screen.
     */
    private void unlockRotation() {
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Lock the screen.
     */
    private void lockRotation() {
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Set the audio file name.
     *
     * @param fileName The name with the extension.
     */
    private void setAudioFileName(String fileName) {
        mAudioFileName = fileName;
    }

    /**
     * Build the complete audio file name.
     *
     * @return The complete audio file name.
     */
    private String getCompleteAudioFileName() {
        String completeFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        completeFileName += "/dimmi/audio/";
        File file = new File(completeFileName);
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        return completeFileName + "audio_" + mAudioFileName + ".3gp";
    }

    /**
     * Retrieve audio file name.
     *
     * @return The audio file name.
     */
    private String getAudioFileName() {
        return mAudioFileName;
    }

    /**
     * Method used to start the audio recording.
     */
    public void startRecording() {
        // The recording and later playback share mAudioFileName, so starting a recording also
        // changes which file play() sees as the current one.
        setAudioFileName(getFileSequence());
        mStatusTextView.setText(R.string.recording);
        mStatusTextView.bringToFront();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mRecorder.setOutputFile(getCompleteAudioFileName());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used to discard the audio recording.
     */
    public void discardRecording() {
        // discardRecording stops and releases the recorder but leaves mRecorder set and the
        // recorded file on disk.
        mStatusTextView.setText(NULL_PLACEHOLDER);
        mStatusTextView.setVisibility(View.GONE);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was taken: a release right after the press, or a failed
            // prepare.
            e.printStackTrace();
        }
        mRecorder.release();
    }

    /**
     * Method used to send the audio recording.
     */
    public void sendRecording() {
        mStatusTextView.setText(NULL_PLACEHOLDER);
        mStatusTextView.setVisibility(View.GONE);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // No audio was taken (a release right after the press, or a failed prepare): the
            // recorder is released and nothing is sent.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.release();
        // Clearing the field after release keeps the recorder from being used once it has been
        // released.
        mRecorder = null;

        ChatMessage chatMedia = new ChatMessage(NULL_PLACEHOLDER,
                mUserApiId,
                mUserName,
                "audio",
                getAudioFileName(),
                NULL_PLACEHOLDER,
                new Date());
        // The message is pushed first so its generated key can be handed to the upload, which
        // later writes the media status under that key.
        Firebase message = mFirebase.child(MESSAGES_CONTAINER).push();
        message.setValue(chatMedia);
        mChatListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        // Type 3 is audio; the same number selects the mime type, the extension and the audio list
        // row.
        doFileUpload(message.getKey(), Uri.parse("file://" + getCompleteAudioFileName()), ChatMessage.TYPE_MY_AUDIO);
    }


    /**
     * Method used to send the image.
     */
    private void sendImage(Uri imageUri) {
        ChatMessage chatMedia = new ChatMessage(NULL_PLACEHOLDER,
                mUserApiId,
                mUserName,
                "image",
                FileUtils.getPath(this, imageUri),
                NULL_PLACEHOLDER,
                new Date());
        Firebase message = mFirebase.child(MESSAGES_CONTAINER).push();
        message.setValue(chatMedia);
        mChatListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        // Type 4 is an image; doInBackground uploads a shrunk copy of the file at this Uri and
        // leaves the file itself as it is.
        doFileUpload(message.getKey(), imageUri, ChatMessage.TYPE_MY_IMAGE);
    }

    /**
     * Helpers that load user information.
     */
    private void loadUser() {
        UserDAO dao = new UserDAO(this);
        UserModel user = dao.findUser();
        mUserApiId = user.getApiId();
        mUserName = user.getName();
    }

    /**
     * Bind necessary components.
     */
    public void bindComponents() {

        mAdapter = new ChatAdapter(this, R.id.chat_list_view);
        mChatListView = (ListView) findViewById(R.id.chat_list_view);
        mChatListView.setAdapter(mAdapter);

        mButtonSend = (FloatingActionButton) findViewById(R.id.send_button);
        mButtonSend.setOnTouchListener(ChatActivity.this);
        mButtonSend.setOnClickListener(ChatActivity.this);

        mMessage = (EditText) findViewById(R.id.message_edit_text);
        mMessage.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field with recording allowed turns the send button into a record
                // button; any text, or recording not allowed, makes it a send button.
                if (s.toString().isEmpty() && mPermissionRecordAudio) {
                    mChatState = ChatState.RECORD_AUDIO;
                    mButtonSend.setImageResource(R.drawable.ic_record);
                } else {
                    mChatState = ChatState.SEND_TEXT;
                    mButtonSend.setImageResource(R.drawable.ic_send);
                }
            }

        });
        // Setting the empty text fires onTextChanged, which gives mChatState its first value
        // before any touch arrives.
        mMessage.setText(NULL_PLACEHOLDER);
        mChatListView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    mChatListView.smoothScrollToPosition(mAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Request the necessary permissions.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mPermissionReadFiles = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        // Audio recording needs write access, the microphone and, from Jelly Bean up, read access
        // as well; any one missing triggers a single request for the whole set.
        mPermissionRecordAudio = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        mPermissionRecordAudio &= ContextCompat.checkSelfPermission(this, Manifest.permission
                .RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mPermissionRecordAudio &= ContextCompat.checkSelfPermission(this, Manifest.permission
                    .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!mPermissionRecordAudio) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO},
                        0);
            }
        } else if (!mPermissionRecordAudio) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    0);
        }
    }

    /**
     * Manipulates the status of the occurrence if necessary.
     *
     * @param status The status snapshot of the current occurrence.
     */
    private void statusManipulation(DataSnapshot status) {
        if (status.getValue() != null) {
            // The status value is parsed from its text form, so a non-numeric value throws
            // NumberFormatException inside the listener.
            int statusAsInt = Integer.valueOf(status.getValue().toString());
            mOccurrenceModel.setStatus(statusAsInt);
            OccurrenceDAO occurrenceDAO = new OccurrenceDAO(this);
            occurrenceDAO.persist(mOccurrenceModel);
            // A resolved status is always saved to the local model, but the inputs are disabled
            // only while the activity is visible.
            if (statusAsInt == OccurrenceStatus.RESOLVED && isActivityVisible()) {
                setOccurrenceResolvedActivityStatus();
            }
        } else {
            // A missing status on the first snapshot is ignored; on any later snapshot it is
            // treated as a resolved conversation.
            if (!isInitialization) {
                setOccurrenceResolvedActivityStatus();
            }
        }
    }

    /**
     * Gets activity visibility.
     *
     * @return true if activity visible otherwise false.
     */
    private Boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Sets necessary visibility of the activity elements to it being with resolved status.
     */
    private void setOccurrenceResolvedActivityStatus() {
        mButtonSend.setEnabled(false);
        mMessage.setEnabled(false);
        Toast.makeText(this, R.string.chat_resolved, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the Firebase DataSnapshot object to recreate the messages in a
     * ListView.
     *
     * @param dataSnapshot The DataSnapshot.
     */
    @SuppressWarnings("unchecked")
    public void convertData(DataSnapshot dataSnapshot) {
        long authorId;
        String authorName;
        String message;
        String key;
        long jTime;
        Date time;
        ChatMessage lastMessage = null;
        // Each snapshot carries the whole message list, so the map and the adapter are emptied and
        // rebuilt from scratch on every change.
        mCurrentMessages.clear();
        mAdapter.clear();
        for (DataSnapshot item : dataSnapshot.getChildren()) {
            HashMap<String, Object> map = (HashMap<String, Object>) item
                    .getValue();
            HashMap<String, Object> author = (HashMap<String, Object>) map
                    .get("author");
            // The author id is cast from Long and the time is parsed from text, so a message
            // missing either field throws here and stops the rebuild.
            authorId = (Long) author.get("id");
            authorName = String.valueOf(author.get("name"));
            message = String.valueOf(map.get("message"));
            jTime = Long.valueOf(String.valueOf(map.get("time")));
            key = item.getKey();
            time = new Date(jTime);
            ChatMessage chatMessage = new ChatMessage(message, (int) authorId,
                    authorName, time);
            HashMap<String, String> media = (HashMap<String, String>) map
                    .get("media");
            chatMessage.setMedia(media);
            lastMessage = chatMessage;

            mCurrentMessages.put(key, lastMessage);
            mAdapter.add(lastMessage);
        }

        mAdapter.notifyDataSetChanged();
        // The last child in snapshot order sets the occurrence's last message time; with no
        // children nothing is saved.
        if (lastMessage != null) {
            OccurrenceDAO occurrenceDAO = new OccurrenceDAO(this);
            mOccurrenceModel.setLastMessage(lastMessage.getTime());
            occurrenceDAO.persist(mOccurrenceModel);
        }
        // After the first conversion a later missing status is read as the conversation being
        // resolved.
        isInitialization = false;
    }

    /**
     * Send the text message to firebase.
     */
    public void sendMessage() {

        if (!mMessage.getText().toString().isEmpty()) {
            String message = mMessage.getText().toString();
            ChatMessage chatMessage = new ChatMessage(message,
                    mUserApiId,
                    mUserName,
                    new Date());
            mFirebase.child(MESSAGES_CONTAINER).push().setValue(chatMessage);
            mMessage.getText().clear();
            mChatListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        }

    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return source;
    }

    /**
     * Reduces an image in size and quality, applying its EXIF rotation, into a copy in the cache
     * folder.
     *
     * @param fileUri The Uri of the image in the storage.
     * @return The reduced copy, or the image itself when it cannot be decoded or the copy saved.
     */
    private File reduceTheImage(Uri fileUri) {
        // Decode image size

        int MAX_IMAGE_SIZE = 1024 * 200;
        File original = FileUtils.getFile(this, fileUri);
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(FileUtils.getPath(this, fileUri), bmpOptions);
        // The sample size only doubles while both sampled sides stay at 1024 or more, so an image
        // with one side under 1024 is decoded at full size however large the other side is.
        bmpOptions.inSampleSize = 1;
        while ((bmpOptions.outWidth / bmpOptions.inSampleSize >= 1024)
                && (bmpOptions.outHeight / bmpOptions.inSampleSize >= 1024)) {
            bmpOptions.inSampleSize *= 2;
        }
        bmpOptions.inJustDecodeBounds = false;
        Bitmap bmpPic = BitmapFactory.decodeFile(FileUtils.getPath(this, fileUri), bmpOptions);
        if (bmpPic == null) {
            return original;
        }

        int compressQuality = 104;
        int streamLength = MAX_IMAGE_SIZE;
        ByteArrayOutputStream bmpStream = null;
        try {
            ExifInterface ei = new ExifInterface(FileUtils.getPath(this, fileUri));
            // Only the three pure rotation tags map to an angle; any other orientation, including
            // a mirrored one, leaves the angle at 0 and the bitmap unrotated.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

            // A failure to read EXIF is logged and the bitmap is compressed without rotation.
            bmpPic = rotateBitmap(bmpPic, angle);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Quality starts at 104 and drops by 5 before each attempt, so the first pass encodes at
        // 99 and later passes at 94, 89 and so on until the encoded JPEG is under MAX_IMAGE_SIZE
        // (204800 bytes) or quality 4, the last step compress accepts, is reached; streamLength
        // is seeded with MAX_IMAGE_SIZE so the loop always runs at least once.
        while (streamLength >= MAX_IMAGE_SIZE && compressQuality >= 5) {
            bmpStream = new ByteArrayOutputStream();
            compressQuality -= 5;
            bmpPic.compress(Bitmap.CompressFormat.JPEG, compressQuality,
                    bmpStream);
            byte[] bmpPicByteArray = bmpStream.toByteArray();
            streamLength = bmpPicByteArray.length;
        }
        File reducedFile = new File(getCacheDir(), original.getName());
        try {
            // The copy is written at the last quality reached by the loop, so the stored image
            // matches the size that was measured; the original is left as it is.
            FileOutputStream bmpFile = new FileOutputStream(reducedFile);
            bmpPic.compress(Bitmap.CompressFormat.JPEG, compressQuality,
                    bmpFile);
            bmpFile.flush();
            bmpFile.close();

        } catch (Exception e) {
            Log.e(LOG_TAG, "Error on saving file");
            return original;
        }
        return reducedFile;
    }

    /**
     * Upload a file to the API.
     *
     * @param messageKey The message key to set the media status and name.
     * @param fileUri    The Uri of the file that will be uploaded.
     * @param type       The file type.
     */
    private void doFileUpload(String messageKey, final Uri fileUri, final int type) {
        AsyncTask<String, Void, JSONObject> fileUploader = new AsyncTask<String, Void, JSONObject>() {
            String mMessageKey;

            private String getMimeType() {
                String mimeType;
                switch (type) {
                    case ChatMessage.TYPE_MY_AUDIO:
                        mimeType = "audio/3gp";
                        break;
                    case ChatMessage.TYPE_MY_IMAGE:
                        mimeType = "image/jpg";
                        break;
                    case ChatMessage.TYPE_MY_VIDEO:
                        mimeType = "video/*";
                        break;
                    default:
                        mimeType = "any";
                }
                return mimeType;
            }

            private String getFileNameWithExtension() {
                String extension;
                switch (type) {
                    case ChatMessage.TYPE_MY_AUDIO:
                        extension = "3gp";
                        break;
                    case ChatMessage.TYPE_MY_IMAGE:
                        extension = "jpg";
                        break;
                    case ChatMessage.TYPE_MY_VIDEO:
                        extension = "eee";
                        break;
                    default:
                        extension = "";
                }
                // The upload name is the Uri's last segment with its own extension, if any,
                // replaced by the type's: "picture_20160205140709.jpg".
                return String.valueOf(fileUri.getLastPathSegment()).replaceFirst("\\.[^.]*$", "")
                        + "." + extension;
            }

            protected JSONObject doInBackground(String... params) {
                String chatKey = params[0];
                mMessageKey = params[1];
                File file = FileUtils.getFile(ChatActivity.this, fileUri);
                if (type == ChatMessage.TYPE_MY_IMAGE) {
                    file = reduceTheImage(fileUri);
                }
                UserDAO userDAO = new UserDAO(ChatActivity.this);
                UserModel user = userDAO.findUser();
                String token = user.getToken();
                ApiFileSender api = new ApiFileSender(token, Utility.getDeviceId(ChatActivity.this));
                return api.sendFile(file, getFileNameWithExtension(), chatKey, getMimeType());
            }

            @Override
            protected void onPostExecute(JSONObject result) {

                if (result != null) {
                    try {
                        String status = "fail";
                        // Only status code 201 counts as uploaded; any other code is written as
                        // "fail" but still reads the media fields from the content.
                        if (result.getInt("status_code") == 201) {
                            status = "uploaded";
                        }
                        final JSONObject jMedia = result.getJSONObject("content")
                                .getJSONObject("media");
                        final String apiName = jMedia.getString("api_name");
                        final String bucket = jMedia.getString("bucket");
                        HashMap<String, Object> media = new HashMap<>(2);
                        media.put("status", status);
                        media.put("api_name", apiName);
                        media.put("bucket", bucket);
                        // The status, api name and bucket are merged into the message's media node
                        // without replacing the fields set when it was pushed.
                        mFirebase.child("messages/" + mMessageKey + "/media").updateChildren(media);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, e.getMessage());
                        // A reply without the media fields leaves the upload failed, not pending.
                        mFirebase.child("messages/" + mMessageKey + "/media/status").setValue("fail");
                    }
                }

            }

        };
        // The chat key and the message key are passed as params[0] and params[1] in that order.
        fileUploader.execute(mChatKey, messageKey);
    }

    /**
     * Ad adapter that read a list of ChatMessage and inflates the list of
     * messages.
     *
     * @see android.widget.ArrayAdapter
     */
    public class ChatAdapter extends ArrayAdapter<ChatMessage> {

        /**
         * Instantiates a new chat adapter.
         *
         * @param context  the context.
         * @param resource the resource.
         */
        public ChatAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getViewTypeCount() {
            // Six view types are declared though getView only builds rows for types 0 to 4.
            return ChatMessage.VIEW_TYPE_QTY;
        }

        @Override
        public int getItemViewType(int position) {
            int retValue;
            ChatMessage item = getItem(position);
            ChatMessage.Author author = item.getAuthor();
            // A message with media takes its media type as view type (3 audio, 4 image); otherwise
            // the author decides: own messages 0, the system id 2, anyone else 1.
            if (item.getMedia() != null) {
                retValue = item.getMediaType();
            } else if (author.getId() == mUserApiId) {
                retValue = ChatMessage.TYPE_ME;
            } else if (author.getId() == mSystemId) {
                // mSystemId is always -1 in this class, so type 2 applies only to an author whose
                // id is -1.
                retValue = ChatMessage.TYPE_SYSTEM;
            } else {
                retValue = ChatMessage.TYPE_OTHERS;
            }
            return retValue;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View retValue = convertView;
            switch (type) {
                case ChatMessage.TYPE_ME:
                    // A new row is inflated for every call and convertView is never reused; a type
                    // outside 0 to 4 falls back to convertView, which may be null.
                    retValue = getLayoutInflater().inflate(R.layout.chat_me, null);
                    break;
                case ChatMessage.TYPE_OTHERS:
                    retValue = getLayoutInflater().inflate(R.layout.chat_others, null);
                    break;
                case ChatMessage.TYPE_SYSTEM:
                    retValue = getLayoutInflater().inflate(R.layout.chat_system, null);
                    break;
                case ChatMessage.TYPE_MY_AUDIO:
                    retValue = getLayoutInflater().inflate(R.layout.chat_my_audio, null);
                    break;
                case ChatMessage.TYPE_MY_IMAGE:
                    retValue = getLayoutInflater().inflate(R.layout.chat_my_image, null);
                    break;
                default:

            }

            ChatViewHolder holder = new ChatViewHolder(retValue, ChatActivity.this,
                    getContext());
            holder.setData(getItem(position));
            return retValue;

        }

    }

}
