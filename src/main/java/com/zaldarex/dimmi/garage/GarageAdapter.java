/*
 * Supplies the garage list. It loads every product into a map keyed by local id, passes that map
 * to CustomerCarDAO to load the customer's cars, and shows each car as a card with a selection
 * checkbox. mData holds all loaded cars and mFilteredData the cars currently shown; the filter
 * builds a new shown list from mData and swaps it in. A checkbox click finds the car through the
 * tag set during binding, records it, posts an OnSelectCar event for the activity and unchecks the
 * other created checkboxes. Tapping a card opens the dashboard for that car in a fresh task, and a
 * long press opens its details.
 */
package com.zaldarex.dimmi.garage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.carselection.CarDetailsActivity;
import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dao.ProductDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GarageAdapter extends RecyclerView.Adapter<GarageAdapter.ViewHolder> implements View.OnClickListener, Filterable {

    private static final String LOG_TAG = GarageAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Every car loaded at construction. It is only assigned in the constructor and serves as the
     * source both for filtering and for checkbox lookups.
     */
    private List<ProductInstanceModel> mData;
    /**
     * The cars on screen. It starts as a copy of mData and is replaced whole by publishResults, so
     * adapter positions index into this list.
     */
    private List<ProductInstanceModel> mFilteredData;
    private Map<Integer, ProductModel> mProductCache;

    /**
     * One entry per created holder. Recycled holders reuse their checkbox, so this list grows with
     * holders created rather than with rows bound.
     */
    private List<CheckBox> mCheckBoxList = new ArrayList<>();

    /**
     * Compared with equals during binding to decide which checkbox is ticked.
     */
    private ProductInstanceModel mSelectedCar;

    public GarageAdapter(Context context, ProductInstanceModel selectedCar) {

        mContext = context;
        mSelectedCar = selectedCar;

        final ProductDAO productDAO = new ProductDAO(context);
        final List<ProductModel> productList = productDAO.findAll();
        mProductCache = new HashMap<Integer, ProductModel>(productList.size());

        for (ProductModel product : productList) {

            mProductCache.put(product.getLocalId(), product);
        }

        final CustomerCarDAO customerCarDAO = new CustomerCarDAO(context);
        mData = customerCarDAO.findAll(mProductCache);
        mFilteredData = new ArrayList<>();
        mFilteredData.addAll(mData);
    }

    // CREATE AND BIND VIEW HOLDER
    @Override
    public GarageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_instance_item, parent, false);

        CheckBox inputCheckBox = (CheckBox) itemView.findViewById(R.id.checkSelectedCar);
        // Registered here rather than in onBindViewHolder, so each checkbox is listed once and
        // reports its clicks to the adapter.
        mCheckBoxList.add(inputCheckBox);
        inputCheckBox.setOnClickListener(this);

        // create ViewHolder
        ViewHolder vh = new ViewHolder((CardView) itemView);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(GarageAdapter.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        ProductInstanceModel productInstanceModel = mFilteredData.get(position);
        // position refers to mFilteredData, so after a search it indexes the filtered list.
        holder.setProductInstance(productInstanceModel);
        holder.updateView();

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        return mFilteredData.size();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Checkboxes listener. Here we set the default car.
     */
    @Override
    public void onClick(View view) {

        // Walks all created checkboxes. The clicked one updates the selection, and each box ends
        // up checked only if it is the clicked view, so the boxes act like radio buttons.
        for (CheckBox inputCheckBox : mCheckBoxList) {

            if (inputCheckBox == view) {

                // The tag holds the car's API id, set in updateView, so the match below uses API
                // ids, not local ids.
                int productInstanceId = (int) view.getTag();
                ProductInstanceModel productInstanceModel = null;

                for (ProductInstanceModel car : mData) {

                    // If API ids repeat, the last match wins. If none match, both the selection
                    // and the event carry null.
                    if (car.getApiId() == productInstanceId) {

                        productInstanceModel = car;
                    }
                }

                mSelectedCar = productInstanceModel;
                // GarageActivity receives this if it is registered; it persists the car and calls
                // the server.
                EventBus.getDefault().post(new OnSelectCar(productInstanceModel));

            }

            inputCheckBox.setChecked(inputCheckBox == view);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public Filter getFilter() {

        return new GarageAdapterFilter();
    }

    private class GarageAdapterFilter extends Filter {

        /**
         * The query arrives already lower-cased. Plate and year match anywhere, but brand, title
         * and description must start with the query. For example, "12" matches plate "ab-123" and
         * year "2012", but it matches a title "model 12" only if the title begins with "12".
         */
        private boolean doesMeetCriteria(ProductInstanceModel entity, String query) {

            String plate = entity.getPlate();
            String year = entity.getYear().toLowerCase();
            String brand = entity.getProduct().getBrand().getName().toLowerCase();
            String carTitle = entity.getProduct().getTitle().toLowerCase();
            // Plate and description may be null and become empty strings; year, brand name and
            // title are lower-cased directly and are assumed non-null.
            String carDescription = entity.getProduct().getDescription();

            // Cars may have no plate registered
            if (null == plate) {

                plate = "";

            } else {

                plate = plate.toLowerCase();
            }

            if (null == carDescription) {

                carDescription = "";

            } else {

                carDescription = carDescription.toLowerCase();
            }

            return plate.contains(query) || year.contains(query) ||
                    brand.startsWith(query) || carTitle.startsWith(query) ||
                    carDescription.startsWith(query);
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults filterResults = new FilterResults();
            List<ProductInstanceModel> tempList = new ArrayList<>();

            // Lower-casing once makes the match case-insensitive against the lower-cased fields,
            // and an empty pattern restores every car.
            String filterPattern = charSequence.toString().toLowerCase();

            if (filterPattern.isEmpty()) {

                tempList.addAll(mData);
            } else {

                for (ProductInstanceModel productInstance : mData) {

                    if (doesMeetCriteria(productInstance, filterPattern)) {

                        tempList.add(productInstance);
                    }
                }
            }

            filterResults.count = tempList.size();
            filterResults.values = tempList;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Runs on the UI thread after performFiltering and swaps in the new list before a full
            // refresh.
            mFilteredData = (List<ProductInstanceModel>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ProductInstanceModel mProductInstance;
        private ProductModel mProduct;
        private CardView mCardView;

        public ViewHolder(CardView v) {

            super(v);
            mCardView = v;
        }

        public void setProductInstance(ProductInstanceModel productInstance) {

            mProductInstance = productInstance;
            // Caches the product so updateView reads the title without fetching it again.
            mProduct = productInstance.getProduct();
        }

        public void updateView() {

            TextView textProductTitle = (TextView) mCardView.findViewById(R.id.textProductInstanceTitle);
            TextView textLicensePlate = (TextView) mCardView.findViewById(R.id.textLicensePlate);
            CheckBox checkBoxInstance = (CheckBox) mCardView.findViewById(R.id.checkSelectedCar);
            // The adapter's onClick reads this tag to find the car.
            checkBoxInstance.setTag(mProductInstance.getApiId());
            // Set on every bind because a recycled checkbox may still hold another row's state.
            checkBoxInstance.setChecked(mProductInstance.equals(mSelectedCar));
            // Set on every bind so the clicks act on this holder's current car.
            mCardView.setOnClickListener(this);
            mCardView.setOnLongClickListener(this);

            textProductTitle.setText(mProduct.getTitle());
            textLicensePlate.setText(mProductInstance.getPlate());

            if (null == mProductInstance.getPlate() || mProductInstance.getPlate().isEmpty()) {

                textLicensePlate.setVisibility(View.GONE);
            } else {

                textLicensePlate.setVisibility(View.VISIBLE);
            }
        }

        public ProductInstanceModel getProductInstance() {

            return mProductInstance;
        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(mContext, DashboardActivity.class);

            // Start the dashboard in a new, cleared task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The dashboard receives the local id, whereas the checkbox logic works with API ids.
            intent.putExtra("productInstanceLocalId", mProductInstance.getLocalId());
            mContext.startActivity(intent);
        }

        @Override
        public boolean onLongClick(View view) {

            Intent intent = new Intent(mContext, CarDetailsActivity.class);
            // The whole model goes in as an extra, which putExtra accepts only for Serializable or
            // Parcelable types.
            intent.putExtra(CarDetailsActivity.EXTRA_CUSTOMER_CAR, mProductInstance);
            mContext.startActivity(intent);

            // Returning true consumes the long press, so it is not also handled as a click.
            return true;
        }
    }
}
