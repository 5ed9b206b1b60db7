/*
 * Shows the products of one brand in a searchable list and opens CarDetailsActivity for the tapped
 * product. onCreate reads the stored user's selected store. If the store's brand has the
 * multi-brand id, BrandActivity picks a brand first and onActivityResult passes on its id;
 * otherwise the store's brand id is used directly. In both cases a Worker fetches the products off
 * the UI thread, stores them through ProductDAO and installs a CarSelectionAdapter. The search
 * view then drives that adapter's filter.
 */
package com.zaldarex.dimmi.carselection;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.ProductDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.model.BrandModel;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;

import java.util.List;

public class CarSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Brand API id that marks a store selling several brands, so the user must choose one before
	 * products can load.
	 */
	static final int MULTI_BRAND_API_ID = 1;

	/**
	 * Visible while products load; onPostExecute hides it.
	 */
	private ProgressBar mProgressBar;
	private ListView mList;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_car_selection, menu);

		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));


		// Both a submitted query and each text change are pushed into the adapter's filter;
		// returning false keeps the search view's default handling.
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The list has no adapter until the Worker finishes, so a query typed before then
				// is dropped.
				Filterable filterable = (Filterable)mList.getAdapter();
				if (filterable != null) {
					filterable.getFilter().filter(query);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Filterable filterable = (Filterable)mList.getAdapter();
				if (filterable != null) {
					filterable.getFilter().filter(newText);
				}
				return false;
			}
		});

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent sendTo = new Intent(this, CarDetailsActivity.class);
		// The item comes from the adapter's filtered list, so position i matches the row shown
		// even while a search is active.
		ProductModel product = (ProductModel) adapterView.getItemAtPosition(i);
		sendTo.putExtra(CarDetailsActivity.EXTRA_CAR_MODEL, product);
		startActivity(sendTo);
	}

	private class Worker extends AsyncTask<Integer, Void, List<ProductModel>> {
		@Override
		protected List<ProductModel> doInBackground(Integer... params) {
			UserDAO userDAO = new UserDAO(CarSelectionActivity.this);
			UserModel currentUser = userDAO.findUser();

			ProductApi api = new ProductApi(currentUser.getToken(), Utility.getDeviceId(CarSelectionActivity.this));
			return api.findByBrandId(params[0]);
		}

		/**
		 * Called on the UI thread once the products have been fetched.
		 *
		 * @param productModels The result of the resource request.
		 */
		@Override
		protected void onPostExecute(List<ProductModel> productModels) {
			// ProductApi returns an empty list both when its request or parsing fails and when the
			// brand has no products; either case shows the no-connection toast and finishes the
			// screen.
			if (productModels.size() == 0) {
				Toast.makeText(CarSelectionActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
				CarSelectionActivity.this.finish();
				return;
			}

			// Products are saved locally before they are shown.
			ProductDAO productDAO = new ProductDAO(CarSelectionActivity.this);
			productDAO.persist(productModels);

			setDataInLayout(productModels);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_car_selection);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		mList = (ListView) findViewById(R.id.list_view);

		UserDAO userDAO = new UserDAO(this);
		StoreModel selectedStore = userDAO.findUser().getSelectedStore();

		BrandModel storeBrand = selectedStore.getBrand();
		// For example, apiId 1 opens BrandActivity, while any other id, such as 7, starts loading
		// at once.
		if (storeBrand.getApiId() == MULTI_BRAND_API_ID) {
			Intent intent = new Intent(this, BrandActivity.class);
			startActivityForResult(intent, 239);
		}
		else {
			new Worker().execute(storeBrand.getApiId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 239 together with result code 35 carries a brand. Its id is read from
		// the brand_api_id extra and falls back to the multi-brand id when absent. Any other pair,
		// including the user backing out of BrandActivity, finishes this activity.
		if (requestCode == 239 && resultCode == BrandActivity.RESULT_BRAND_SELECTED) {
			int brandApiId = data.getIntExtra(BrandActivity.EXTRA_BRAND_API_ID, MULTI_BRAND_API_ID);
			new Worker().execute(brandApiId);
		}
		else {
			finish();
		}
	}

	private void setDataInLayout(List<ProductModel> products) {
		// Each call installs a fresh adapter over the given list; the click listener is set only
		// once data exists.
		mList.setAdapter(new CarSelectionAdapter(products));
		mList.setOnItemClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed with no action.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
