/*
 * Backs the product list. mData keeps every product, while mFilteredData holds the ones currently
 * shown and feeds getCount, getItem and getItemId. The filter builds a new subset from mData on a
 * worker thread, and publishResults swaps it in and refreshes the list. Each row shows the product
 * title and, when the product has images, its default image loaded through Picasso.
 */
package com.zaldarex.dimmi.carselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.ImageLinks;
import com.zaldarex.dimmi.model.ProductModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CarSelectionAdapter extends BaseAdapter implements Filterable {

	/**
	 * The full list as given; this class never changes it, so every search starts from all
	 * products.
	 */
	private List<ProductModel> mData;
	private List<ProductModel> mFilteredData;

	public CarSelectionAdapter(List<ProductModel> products) {
		mData = products;
		// A separate list, so the shown subset can be replaced without touching mData.
		mFilteredData = new ArrayList<>();
		mFilteredData.addAll(mData);
	}

	@Override
	public int getCount() {
		return mFilteredData.size();
	}

	@Override
	public Object getItem(int i) {
		return mFilteredData.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the product's API id, not its position.
		return mFilteredData.get(i).getApiId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.activity_car_selection_row, null);

		ProductModel product = mFilteredData.get(i);
		ImageLinks carImages = product.getImage();
		if (carImages != null) {
			ImageView imageView = (ImageView) rowView.findViewById(R.id.car_thumbnail);
			// A width of 120 with a height of 0 lets Picasso scale the height to keep the aspect
			// ratio.
			Picasso.with(viewGroup.getContext())
					.load(carImages.getImageDefault())
					.resize(120, 0)
					.into(imageView);

		}

		TextView textViewTitle = (TextView) rowView.findViewById(R.id.car_title_text_view);
		textViewTitle.setText(product.getTitle());

		return rowView;
	}

	@Override
	public Filter getFilter() {
		return new CarSelectionFilter();
	}

	private class CarSelectionFilter extends Filter {
		private boolean doesMeetCriteria(ProductModel entity, String constraint) {
			// A case-insensitive prefix test on either the title or the description. For example,
			// "gol" matches the title "Golf", but "gti" does not match the title "Polo GTI".
			String name = entity.getTitle().toLowerCase(), description = entity.getDescription().toLowerCase();
			return name.startsWith(constraint) || description.startsWith(constraint);
		}

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults result = new FilterResults();
			List<ProductModel> filtered = new LinkedList<>();
			String search = charSequence.toString().toLowerCase();

			// An empty query restores every product.
			if (search.isEmpty()) {
				filtered.addAll(mData);
			}
			else {
				for (ProductModel item : mData) {
					if (doesMeetCriteria(item, search)) {
						filtered.add(item);
					}
				}
			}

			result.count = filtered.size();
			result.values = filtered;
			return result;
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// Runs on the UI thread and replaces the list that getCount and getItem read.
			mFilteredData = (List<ProductModel>) filterResults.values;
			notifyDataSetChanged();
		}
	}
}
