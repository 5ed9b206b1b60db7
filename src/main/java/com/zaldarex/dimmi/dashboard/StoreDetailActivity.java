/*
 * Shows one store in detail. The copy passed in the launching intent supplies the API id, and a
 * details request is queued through Retrofit with this activity as the callback. Whichever
 * callback arrives fills the views and ends the loading state. Only a reply whose envelope reports
 * 200 replaces the store and writes it to the local database through StoreDAO. An HTTP error, a
 * missing body or a network failure shows the intent's copy instead. setLoading touches every
 * bound view, so bindComponents has to run before it.
 */
package com.zaldarex.dimmi.dashboard;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.ApiFactory;
import com.zaldarex.dimmi.api.result.ResultApi;
import com.zaldarex.dimmi.dashboard.annotations.api.store.StoreService;
import com.zaldarex.dimmi.dashboard.annotations.dao.StoreDAO;
import com.zaldarex.dimmi.model.ImageLinks;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.helper.TagHandlerHelper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreDetailActivity extends BaseActivity implements Callback<ResultApi<StoreModel>> {

    private static final String LOG_TAG = StoreDetailActivity.class.getSimpleName();
    public static final String STORE_EXTRA = "SelectedStore";

    private StoreModel mSelectedStore;
    private int mSelectedStoreId;

    private ProgressBar mProgressBar;

    private ImageView mLogo;
    private TextView mLabelAddress, mLabelContact, mLabelPhone, mLabelEmail;
    private TextView mTextName, mTextDescription, mTextAddress, mTextBrand, mTextEmail, mTextPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail);

        bindComponents();

        // The launching intent must carry a StoreModel under STORE_EXTRA; its API id is the only
        // thing the request uses.
        mSelectedStore = (StoreModel) getIntent().getSerializableExtra(STORE_EXTRA);
        mSelectedStoreId = mSelectedStore.getApiId();

        // Content stays hidden until one of the callbacks calls setLoading(false).
        setLoading(true);

        StoreService api = ApiFactory.makeApi(StoreService.class);
        Call<ResultApi<StoreModel>> call = api.storeDetails(mSelectedStoreId);
        // enqueue returns at once; the result comes back later through onResponse or onFailure.
        call.enqueue(this);

    }

    private void bindComponents() {
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mLogo = (ImageView)findViewById(R.id.logo);

        mTextName = (TextView)findViewById(R.id.dealerName);
        mTextDescription = (TextView)findViewById(R.id.description);
        mTextAddress = (TextView)findViewById(R.id.address);
        mTextBrand = (TextView)findViewById(R.id.brand);
        mTextEmail = (TextView)findViewById(R.id.email);
        mTextPhone = (TextView)findViewById(R.id.phone);

        mLabelAddress = (TextView)findViewById(R.id.address_label);
        mLabelContact = (TextView)findViewById(R.id.contact_label);
        mLabelPhone = (TextView)findViewById(R.id.phone_label);
        mLabelEmail = (TextView)findViewById(R.id.email_label);
    }

    private void fillInData() {
        mTextName.setText(mSelectedStore.getName());
        String description = mSelectedStore.getDescription();
        // The description is HTML, and TagHandlerHelper receives the tags the framework parser
        // does not handle itself. Converting with toString drops all styling, and trim strips the
        // blank lines that block tags leave at the ends.
        Spanned spannedDescription = Html.fromHtml(description, null, new TagHandlerHelper());

        mTextDescription.setText(spannedDescription.toString().trim());
        mTextAddress.setText(mSelectedStore.getAddress());
        mTextBrand.setText(mSelectedStore.getBrand().getName());
        mTextEmail.setText(mSelectedStore.getEmail());
        mTextPhone.setText(mSelectedStore.getPhone());

        // The logo is loaded only when the store carries image links; otherwise the view keeps
        // what the layout gives it.
        ImageLinks image = mSelectedStore.getImageURLs();
        if (image != null) {
            Picasso.with(this).load(image.getImageDefault()).into(mLogo);
        }
    }

    @Override
    public void onResponse(Call<ResultApi<StoreModel>> callResponse,
                           Response<ResultApi<StoreModel>> response) {
        // Retrofit leaves the body null for non-2xx HTTP replies and puts the details in
        // errorBody.
        if (response.body() == null) {
            Log.i(LOG_TAG, "Error: " + response.errorBody());
            // no body to read: show the store passed in with the intent
            fillInData();
            setLoading(false);
            return;
        }

        ResultApi<StoreModel> result = response.body();
        // A non-200 status in the envelope carries no store either: the store from the intent is
        // shown unchanged and nothing is persisted.
        if (result.getStatusCode() != 200) {
            Log.i(LOG_TAG, "Error: " + result.getStatusCode());
            fillInData();
            setLoading(false);
            return;
        }

        // Only here does the server's copy replace the intent's; it is shown first and then
        // written to the local database.
        mSelectedStore = result.getContent();
        fillInData();
        setLoading(false);
        StoreDAO dao = new StoreDAO(this);
        dao.persist(mSelectedStore);
    }

    @Override
    public void onFailure(Call<ResultApi<StoreModel>> call, Throwable t) {
        // Network or parsing failures fall back to the intent's store, the same as the error
        // branches in onResponse.
        fillInData();
        setLoading(false);
    }

    /**
     * true shows only the progress bar; false hides it and shows the logo, every label and every
     * data text.
     */
    public void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mLogo.setVisibility(loading ? View.GONE : View.VISIBLE);
        mTextName.setVisibility(loading ? View.GONE : View.VISIBLE);
        mTextDescription.setVisibility(loading ? View.GONE : View.VISIBLE);
        mTextAddress.setVisibility(loading ? View.GONE : View.VISIBLE);
        mTextBrand.setVisibility(loading ? View.GONE : View.VISIBLE);
        mTextEmail.setVisibility(loading ? View.GONE : View.VISIBLE);
        mTextPhone.setVisibility(loading ? View.GONE : View.VISIBLE);
        mLabelAddress.setVisibility(loading ? View.GONE : View.VISIBLE);
        mLabelContact.setVisibility(loading ? View.GONE : View.VISIBLE);
        mLabelPhone.setVisibility(loading ? View.GONE : View.VISIBLE);
        mLabelEmail.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
}
