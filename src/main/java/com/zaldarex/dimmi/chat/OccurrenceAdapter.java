/*
 * ArrayAdapter that renders ChatListActivity's occurrence rows. Each row shows the status text,
 * the title, the creation date and the last-message time. A row view is inflated only when no
 * recycled view is offered, and its view lookups are cached in a ViewHolder stored as the view's
 * tag.
 */
package com.zaldarex.dimmi.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.utility.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

class OccurrenceAdapter extends ArrayAdapter<OccurrenceModel> {
    public OccurrenceAdapter(Context context) {
        super(context, R.layout.occurrence_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views already carry their ViewHolder in the tag, so only new views are inflated
        // and tagged.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.occurrence_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.setData(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView statusTextView;
        private TextView dateTextView;
        private TextView lastMessageTextView;
        private TextView occurrenceTitleTextView;

        public ViewHolder(View view) {
            statusTextView = (TextView) view.findViewById(R.id.status_text_view);
            dateTextView = (TextView) view.findViewById(R.id.date_text_view);
            lastMessageTextView = (TextView) view.findViewById(R.id.last_message_text_view);
            occurrenceTitleTextView = (TextView) view.findViewById(R.id.occurrence_title_text_view);
        }

        public void setData(OccurrenceModel item) {
            // The stored status index is turned into display text by OccurrenceStatus, which is
            // built again for every row.
            OccurrenceStatus occurrenceStatus = new OccurrenceStatus(getContext());
            String statusAsString = occurrenceStatus.getStatusByIndex(item.getStatus());
            statusTextView.setText(statusAsString);
            occurrenceTitleTextView.setText(item.getTitle());

            // The creation date shows day, month and year only, without a time.
            DateFormat formatterCreated = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            dateTextView.setText(formatterCreated.format(item.getCreated()));

            // A chat with no last message stored shows no time.
            if (item.getLastMessage() == null) {
                lastMessageTextView.setText("");
                return;
            }
            DateFormat formatterLastMessage;
            // The same rule as chat rows: a last message from today shows only the time; an older
            // one also shows the date.
            if (Utility.isToday(item.getLastMessage())) {
                formatterLastMessage = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                formatterLastMessage = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            }
            lastMessageTextView.setText(formatterLastMessage.format(item.getLastMessage()));
        }
    }
}
