/*
 * Shows the brands fetched from the api in a plain list and returns the tapped one to the caller.
 * onCreate registers with the default EventBus before asking BrandApi for all brands, so the
 * Brands event that onBrandsLoaded receives finds a subscriber, and onDestroy unregisters. The
 * progress bar stays up until the list is filled. The click listener is attached only then.
 */
package com.zaldarex.dimmi.carselection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.BrandModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lets a customer of a multi-brand store pick the brand whose models CarSelectionActivity lists;
 * the choice goes back as result code 35 with the brand_api_id extra.
 */
public class BrandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final int RESULT_BRAND_SELECTED = 35;
    public static final String EXTRA_BRAND_API_ID = "brand_api_id";

    private ProgressBar mProgressBar;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mList = (ListView) findViewById(R.id.brand_list);

        EventBus.getDefault().register(this);
        // A stored user must exist here, since its token authenticates the brand request.
        UserModel user = new UserDAO(this).findUser();
        new BrandApi(user.getToken(), Utility.getDeviceId(this)).findAll();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onBrandsLoaded(Brands brands) {
        // ArrayAdapter labels each row with the item's toString, which for BrandModel is the brand
        // name.
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, brands.get()));
        mList.setOnItemClickListener(this);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Items are those from Brands.get(), cast back to BrandModel to read the api id returned
        // to the caller.
        BrandModel brand = (BrandModel) adapterView.getItemAtPosition(i);
        setResult(RESULT_BRAND_SELECTED, new Intent().putExtra(EXTRA_BRAND_API_ID, brand.getApiId()));
        finish();
    }
}
