/*
 * Fills one chat row's views from a ChatMessage. Text rows and media rows use different layouts,
 * so views missing from the inflated layout come back null from findViewById, and setData branches
 * on which ones exist. Audio rows get the caller's click listener on the play button, with the
 * media map as the tag, and are enabled according to the upload status. Other media rows load the
 * image through Picasso, and tapping the image opens its URL with an ACTION_VIEW intent.
 */
package com.zaldarex.dimmi.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.utility.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChatViewHolder {

    private static final String LOG_TAG = ChatViewHolder.class.getSimpleName();

    private final View.OnClickListener mClickListener;
    private final TextView author;
    private final TextView message;
    private final TextView datetime;
    private final Button playButton;
    private final SeekBar seekPosition;
    private final ProgressBar progressBar;
    private final ImageView image;

    private final Context mContext;

    public ChatViewHolder(View itemLayoutView, View.OnClickListener clickListener, Context context) {
        author = (TextView) itemLayoutView.findViewById(R.id.author_text_view);
        message = (TextView) itemLayoutView.findViewById(R.id.message_text_view);
        datetime = (TextView) itemLayoutView.findViewById(R.id.datetime_text_view);
        playButton = (Button) itemLayoutView.findViewById(R.id.play_button);
        seekPosition = (SeekBar) itemLayoutView.findViewById(R.id.seekbar_position);
        progressBar = (ProgressBar) itemLayoutView.findViewById(R.id.uploading_progressbar);
        image = (ImageView) itemLayoutView.findViewById(R.id.image);
        mClickListener = clickListener;
        mContext = context;
    }

    public void setData(ChatMessage data) {
        // Label choice: no media gives "says", audio gives "sends audio", and any other media
        // type, including video, gives "sends image".
        if (data.getMedia() == null) {
            author.setText(mContext.getString(R.string.chat_author_says, data.getAuthor().getName()));
        } else {
            if (data.getMediaType() == ChatMessage.TYPE_MY_AUDIO) {
                author.setText(mContext.getString(R.string.chat_author_sends_audio, data.getAuthor().getName()));
            } else {
                author.setText(mContext.getString(R.string.chat_author_sends_image, data.getAuthor().getName()));
            }
        }

        DateFormat formatter;
        if (datetime != null) {
            // A message from today shows only the time, such as 14:05; an older one also shows
            // day, month and year before the time.
            if (Utility.isToday(data.getTime())) {
                formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            }
            datetime.setText(formatter.format(data.getTime()));
        }
        // A message view marks a text row. Without one the row is media, and getMediaType then
        // needs a non-null media map.
        if (message != null) {
            message.setText(data.getMessage());
        } else {
            int type = data.getMediaType();
            if (ChatMessage.TYPE_MY_AUDIO == type) {
                playButton.setOnClickListener(mClickListener);
                // The listener gets the media map from the tag, so it can tell which recording to
                // play.
                playButton.setTag(data.getMedia());
                seekPosition.setEnabled(false);
                // Uploading shows an indeterminate spinner and disables play. Fail hides the
                // spinner and disables play. Any other status, such as uploaded, enables play. The
                // status entry must not be null.
                String status = data.getMedia().get(ChatMessage.MEDIA_STATUS);
                if (status.equals(ChatMessage.STATUS_UPLOADING)) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);
                    playButton.setEnabled(false);
                } else if (status.equals(ChatMessage.STATUS_FAIL)) {
                    progressBar.setVisibility(View.GONE);
                    playButton.setEnabled(false);
                } else {
                    progressBar.setVisibility(View.GONE);
                    playButton.setEnabled(true);
                }
            } else {
                // Every non-audio type, video included, takes this image path.
                final String imageUrl = data.getImageUrl();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(imageUrl), "image/*");
                        mContext.startActivity(intent);
                    }
                });
                // The spinner is hidden whether the load succeeds or fails.
                Picasso.with(mContext).load(imageUrl).into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
