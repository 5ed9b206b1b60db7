/*
 * Shows oil change records as list rows. Each row has the mileage at the change, the mileage at
 * which the next change is due and the change date, and rows whose position is selected are shown
 * in red. Mileage values come from a separate map keyed by mileage id, given through setMileages,
 * while records come through setData; either call refreshes the list. The selection is kept by
 * position, so replacing the data does not move or clear it.
 */
package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OilChangeAdapter extends BaseAdapter {
    private final static String LOG_TAG = OilChangeAdapter.class.getSimpleName();

    private List<OilChangeModel> mData = new ArrayList<>();
    /**
     * Null until setMileages is called. Until then every mileage is shown as -9999.
     */
    private Map<Integer, MileageModel> mMileages = null;
    private Context mContext;
    /**
     * Maps a row position to its checked state; positions never set count as unchecked.
     */
    private SparseBooleanArray mSelection = new SparseBooleanArray();
    private boolean mDefaultColorsSet = false;
    private int mColorMileageLastChange;
    private int mColorMileageNextChange;
    private int mColorDateLastChange;

    public OilChangeAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<OilChangeModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when the data changes.
        return position;
    }

    public void setMileages(Map<Integer, MileageModel> mileages) {
        mMileages = mileages;
        notifyDataSetChanged();
    }

    /**
     * A mileage of 120000 with nextChange 10000 gives 130000. An unknown mileage id gives -9999 +
     * 10000 = 1.
     */
    private int calculateMileageNextChange(int mileageId, int nextChange) {
        return getMileage(mileageId) + nextChange;
    }

    private int getMileage(int mileageId) {
        // Fallback when the map is not set yet or has no entry for the id.
        int result = -9999;

        if(mMileages != null) {
            MileageModel mileage = mMileages.get(mileageId);
            if(mileage != null) {
                result = mileage.getValue();
            }
        }

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oil_change_item, parent, false);

            holder = new ViewHolder();
            holder.mileageLastChange = (TextView) convertView.findViewById(R.id.mileage_last_change);
            holder.mileageNextChange = (TextView) convertView.findViewById(R.id.mileage_next_change);
            holder.dateLastChange = (TextView) convertView.findViewById(R.id.date_last_change);

            // Uložení výchozích barev
            if(! mDefaultColorsSet) {
                // The text colors of a freshly inflated row are the unselected colors that rows
                // get back after losing selection.
                mColorMileageLastChange = holder.mileageLastChange.getCurrentTextColor();
                mColorMileageNextChange = holder.mileageNextChange.getCurrentTextColor();
                mColorDateLastChange = holder.dateLastChange.getCurrentTextColor();
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OilChangeModel oil = mData.get(position);

        holder.mileageLastChange.setText(mContext.getString(R.string.last_oil_change, getMileage(oil.getMileageId())));
        holder.mileageNextChange.setText(mContext.getString(R.string.next_oil_change, calculateMileageNextChange(oil.getMileageId(), oil.getNextChangeIn())));
        // The creation date is passed to Utility.formatDate as epoch milliseconds.
        holder.dateLastChange.setText(Utility.formatDate(oil.getCreated().getTime()));

        // Pokud je položka v seznamu vybrána, vybarvím text na červeno.
        boolean isSelected = isPositionChecked(position);
        // Both colors are set explicitly because a recycled row may still be red from an earlier
        // selected position.
        holder.mileageLastChange.setTextColor((isSelected) ? Color.RED : mColorMileageLastChange);
        holder.mileageNextChange.setTextColor((isSelected) ? Color.RED : mColorMileageNextChange);
        holder.dateLastChange.setTextColor((isSelected) ? Color.RED : mColorDateLastChange);

        return convertView;
    }




    /**
     * Nastaví konkrétní řádek listView na checked/unchecked.
     */
    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    /**
     * Zjistí, zda je řádek na dané pozici vybraný
     */
    public boolean isPositionChecked(int position) {
        return mSelection.get(position);
    }

    /**
     * Vrátí Set s pozicemi zakliknutých položek
     */
    public Set<Integer> getCurrentCheckedPosition() {
        Set<Integer> result = new HashSet<>();

        // Only keys stored as true are returned. After setNewSelection(2, true) and then
        // removeSelection(2), key 2 is still stored but holds false, so it is left out.
        for(int i = 0; i < mSelection.size(); i++) {
            int position = mSelection.keyAt(i);
            if(mSelection.get(position)) {
                result.add(position);
            }
        }

        return result;
    }

    /**
     * Odebere konkrétní řádek z vybraných položek.
     */
    public void removeSelection(int position) {
        // Stores false rather than deleting the key, which isPositionChecked treats the same as a
        // position never set.
        mSelection.put(position, false);
        notifyDataSetChanged();
    }

    /**
     * Odebere všechny vybrané řádky z listView.
     */
    public void clearSelection() {
        mSelection.clear();
        notifyDataSetChanged();
    }



    /**
     * Caches the three text views on the row view, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView mileageLastChange;
        public TextView mileageNextChange;
        public TextView dateLastChange;
    }
}
