/*
 * Renders fuel log entries as list rows and tracks which row positions are checked. getView reuses
 * a recycled row when it gets one; otherwise it inflates fuelling_item once and attaches an
 * ItemViewHolder as the row's tag, so later calls only rebind text. Selection lives in a
 * position-keyed SparseBooleanArray that the hosting list's multi-choice callbacks update, and
 * each change calls notifyDataSetChanged so the list redraws. Selection is by position, so it
 * applies to the current item order and is dropped when clearSelection runs.
 */
package com.zaldarex.dimmi.dashboard.annotations.refuelling;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dashboard.costs.FuelCostsReport;
import com.zaldarex.dimmi.model.instance.FuelLogModel;
import com.zaldarex.dimmi.utility.PeriodFormatter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class FuellingAdapter extends ArrayAdapter<FuelLogModel> {
    private final LayoutInflater mInflater;

    /**
     * Maps row position to a checked flag. Entries may be stored as false rather than removed, so
     * readers must check the value and not just the key.
     */
    private SparseBooleanArray mSelection = new SparseBooleanArray();

    /**
     * Passing 0 as the row resource works here because getView is overridden and inflates
     * fuelling_item itself. Items are added later through add or addAll.
     */
    public FuellingAdapter(Context context, LayoutInflater inflater) {
        super(context, 0);

        mInflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the ListView attach the row itself. The holder is
        // created only for new rows and is read back from the tag when a row is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fuelling_item, parent, false);
            convertView.setTag(new ItemViewHolder(convertView));
        }
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        holder.setData(getItem(position));

        return convertView;
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    /**
     * Stores false instead of deleting the key, and getCurrentCheckedPosition skips such entries.
     */
    public void removeSelection(int position) {
        mSelection.put(position, false);
        notifyDataSetChanged();
    }
    /**
     * Collects the keys whose flag is true. For example, put(2,true), put(5,false), put(7,true)
     * yields {2, 7}, and an empty array yields an empty set.
     */
    public Set<Integer> getCurrentCheckedPosition() {
        Set<Integer> result = new HashSet<Integer>();
        for (int i = 0; i < mSelection.size(); i++) {
            int key = mSelection.keyAt(i);
            if (mSelection.get(key)) {
                result.add(key);
            }
        }

        return result;
    }

    public void clearSelection() {
        mSelection.clear();
        notifyDataSetChanged();
    }

    /**
     * Binds a summary's period label and currency total into a header view, keeping the last
     * SummaryData in mData.
     */
    protected class HeaderViewHolder {
        private FuelCostsReport.SummaryData mData;

        private TextView periodTextView;                //period_text_view

        private TextView totalValueTextView;            //total_value_text_view

        public HeaderViewHolder(View view) {
            periodTextView = (TextView) view.findViewById(R.id.period_text_view);
            totalValueTextView = (TextView) view.findViewById(R.id.total_value_text_view);
        }

        public void setData(FuelCostsReport.SummaryData data) {
            mData = data;
            PeriodFormatter periodFormatter = new PeriodFormatter(getContext());
            periodTextView.setText(periodFormatter.format(mData.getPeriod(), mData.getPeriodType()));

            NumberFormat moneyFormatter = NumberFormat.getCurrencyInstance();
            totalValueTextView.setText(moneyFormatter.format(data.getTotal()));
        }
    }

    /**
     * Caches the row's five TextViews so that binding a recycled row avoids repeated findViewById
     * lookups.
     */
    protected class ItemViewHolder {
        private TextView fuelTypeTextView;              //status_text_view

        private TextView quantityTextView;              //quantity_text_view

        private TextView priceTextView;                 //price_text_view

        private TextView totalTextView;                 //total_text_view
        private TextView dateTextView;

        public ItemViewHolder(View view) {
            fuelTypeTextView = (TextView) view.findViewById(R.id.status_text_view);
            dateTextView = (TextView) view.findViewById(R.id.date_text_view);
            quantityTextView = (TextView) view.findViewById(R.id.quantity_text_view);
            priceTextView = (TextView) view.findViewById(R.id.price_text_view);
            totalTextView = (TextView) view.findViewById(R.id.total_text_view);
        }

        public void setData(FuelLogModel item) {
            fuelTypeTextView.setText(item.getFormattedFuelType(getContext()));

            // Quantity always shows three decimals in the device locale: 12.5 becomes 12.500, or
            // 12,500 where the comma is the decimal mark.
            quantityTextView.setText(String.format(Locale.getDefault(),"%.3f",item.getQuantity()));

            // Price and total use the default locale's currency formatter, the same kind the
            // activity uses for its summary total.
            NumberFormat moneyFormatter = NumberFormat.getCurrencyInstance();
            priceTextView.setText(moneyFormatter.format(item.getPricePerGallon()));
            totalTextView.setText(moneyFormatter.format(item.getTotal()));

            DateFormat dateFormatter = SimpleDateFormat.getDateInstance();
            dateTextView.setText(dateFormatter.format(item.getCreated()));
        }
    }
}
