/*
 * Renders schedule items as rows for the list screen and tracks which row positions are selected
 * during multi-select. getView reuses row views and caches a ViewHolder in each view's tag, and
 * the holder fills in category, title, date and status. Selection lives in a SparseBooleanArray
 * keyed by position that the activity's listener updates, and every change calls
 * notifyDataSetChanged so the list redraws.
 */
package com.zaldarex.dimmi.dashboard.annotations.appointments;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.ScheduleIntentModel;
import com.zaldarex.dimmi.model.ServiceModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class ScheduleListAdapter extends ArrayAdapter<ScheduleIntentModel> {
    /**
     * Maps row position to checked flag; removeSelection leaves false entries behind, so readers
     * must test the value, not just the key.
     */
    private SparseBooleanArray mSelection = new SparseBooleanArray();

    public ScheduleListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // created once; reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.schedule_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.setData(getItem(position));
        return convertView;
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        // A position that was never set reads as false.
        return mSelection.get(position);
    }

    public Set<Integer> getCurrentCheckedPosition() {
        Set<Integer> result = new HashSet<>();

        // Walks the entries by index, since keyAt gives the position; {2: true, 5: false} yields
        // {2}.
        for (int i=0; i < mSelection.size(); i++) {
            int key = mSelection.keyAt(i);
            if (mSelection.get(key)) {
                result.add(key);
            }
        }

        return result;
    }

    public void removeSelection(int position) {
        // Stores false rather than deleting the key, which is why the readers above check the
        // flag.
        mSelection.put(position, false);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection.clear();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView categoryTextView;
        TextView serviceTextView;
        TextView dateTextView;
        TextView statusTextView;

        public ViewHolder(View view) {
            categoryTextView = (TextView) view.findViewById(R.id.category_service_text_view);
            serviceTextView = (TextView) view.findViewById(R.id.service_text_view);
            dateTextView = (TextView) view.findViewById(R.id.date_text_view);
            statusTextView = (TextView) view.findViewById(R.id.status_text_view);
        }

        public void setData(ScheduleIntentModel item) {
            ServiceModel service = item.getService();

            categoryTextView.setText(service.getCategory());
            serviceTextView.setText(service.getTitle());

            // With no confirmed date, the suggested date is shown inside the suggested-date label;
            // otherwise the confirmed date is shown bare.
            Date confirmedSuggestedDate = item.getSuggestedDate();
            // Date and time in the default locale's default style.
            DateFormat formatter = SimpleDateFormat.getDateTimeInstance();
            if (item.getConfirmedDate() == null) {
                dateTextView.setText(
                        getContext().getString(R.string.suggested_date,
                                formatter.format(confirmedSuggestedDate)));
            } else {
                confirmedSuggestedDate = item.getConfirmedDate();
                dateTextView.setText(formatter.format(confirmedSuggestedDate));
            }

            statusTextView.setText(item.getFormattedStatus(getContext()));
        }
    }
}
