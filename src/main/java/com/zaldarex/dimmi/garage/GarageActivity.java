/*
 * Shows the user's registered cars in a searchable list and lets them choose a default car or go
 * add a new one. On create, the stored user's selected car is read through UserDAO and handed to
 * GarageAdapter, which builds the list. When the adapter posts an OnSelectCar event, this activity
 * saves the choice locally, sends it to the server with Retrofit, and shows the progress bar until
 * the call answers. Events arrive only while the activity is started, because it registers on the
 * default EventBus in onStart and unregisters in onStop. Text typed into the search view goes to
 * the adapter's filter on every change and on submit.
 */
package com.zaldarex.dimmi.garage;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.result.ResultApi;
import com.zaldarex.dimmi.carselection.CarSelectionActivity;
import com.zaldarex.dimmi.carselection.CustomerCarService;
import com.zaldarex.dimmi.carselection.CustomerDefaultCarResult;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.FakeInjector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Acts as its own Retrofit callback for the set-default request, so the same instance receives
 * onResponse and onFailure.
 */
public class GarageActivity extends BaseActivity implements Callback<ResultApi<CustomerDefaultCarResult>> {

    /**
     * These fields are non-private because the binding class assigns them directly when
     * ButterKnife.bind runs.
     */
    @BindView(R.id.garage_list)
    RecyclerView mList;

    @BindView(R.id.no_car_registered)
    TextView mNoCarRegistered;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    private GarageAdapter mGarageAdapter;

    /**
     * Bound to the add-car button by the binding class, and opens car selection on top of this
     * screen.
     */
    @OnClick(R.id.button_add_car)
    void addCar() {

        Intent intent = new Intent(this, CarSelectionActivity.class);
        startActivity(intent);
    }

    private void setLoading(boolean loading) {

        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The choice is persisted locally before the request, so getSelectedCar returns it whether or
     * not the server call succeeds. The server gets the car's API id, and the loading bar is
     * hidden only in onResponse or onFailure.
     */
    public void setSelectedCar(final ProductInstanceModel instance) {

        setLoading(true);

        final UserDAO userDAO = new UserDAO(this);
        final UserModel user = userDAO.findUser();
        user.setSelectedInstance(instance);

        userDAO.persist(user);

        final Retrofit retrofit = FakeInjector.provideRetrofit(this);
        final CustomerCarService api = retrofit.create(CustomerCarService.class);

        Call<ResultApi<CustomerDefaultCarResult>> call = api.setDefault(new CustomerCarService.DefaultCar(instance.getApiId()));
        call.enqueue(this);
    }

    /**
     * Reads back whatever setSelectedCar last stored on the user, using a fresh UserDAO on each
     * call.
     */
    public ProductInstanceModel getSelectedCar() {

        final UserDAO userDAO = new UserDAO(this);
        final UserModel user = userDAO.findUser();
        final ProductInstanceModel productInstance = user.getSelectedInstance();

        return productInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_garage);

        // Must come after setContentView so the bound views exist, and before mList is used below.
        ButterKnife.bind(this);

        registerForContextMenu(mList);

        // The adapter loads every car in its constructor, so the list is complete before onStart
        // counts it.
        mGarageAdapter = new GarageAdapter(this, getSelectedCar());
        mList.setAdapter(mGarageAdapter);
        mList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reached only while registered, between onStart and onStop, when the adapter reports a
     * checkbox click.
     */
    @Subscribe
    public void onSelectedCarChange(OnSelectCar result) {

        setSelectedCar(result.get());
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Pairs with the unregister in onStop, so a stopped activity gets no selection events.
        EventBus.getDefault().register(this);

        // Uses the adapter's currently filtered count and is checked only here, so the message
        // does not change while the user types a search.
        if (mGarageAdapter.getItemCount() > 0) {

            mNoCarRegistered.setVisibility(View.GONE);
        } else {

            mNoCarRegistered.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_brand, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // GarageAdapter implements Filterable, which makes this cast work, and a null
                // adapter is skipped.
                final Filterable filterableList = (Filterable) mList.getAdapter();

                if (null != filterableList) {

                    filterableList.getFilter().filter(query);
                }

                // Returning false lets the search view also do its default submit handling with
                // the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                final Filterable filterableList = (Filterable) mList.getAdapter();

                if (null != filterableList) {

                    filterableList.getFilter().filter(newText);
                }

                return false;
            }
        });

        return true;
    }

    /**
     * The response body and status are not read here, and the locally saved selection stays as it
     * is in either outcome.
     */
    @Override
    public void onResponse(Call<ResultApi<CustomerDefaultCarResult>> call, Response<ResultApi<CustomerDefaultCarResult>> response) {

        setLoading(false);
    }

    @Override
    public void onFailure(Call<ResultApi<CustomerDefaultCarResult>> call, Throwable t) {

        setLoading(false);
    }
}
