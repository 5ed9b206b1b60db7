/*
 * Shows the schedules of one product instance that arrives in the launching intent, loading them
 * off the main thread and reloading on first start, on a pull-to-refresh and whenever a launched
 * activity returns. onCreate binds the views, reads the product instance, then wires up the
 * adapter, the multi-select contextual mode and the refresh listener before it starts the first
 * load. Each refresh runs a new FetchScheduleList, which reads the stored user's token and the
 * device id to query the API and then replaces the adapter's contents on the UI thread. During
 * multi-select, the listener keeps its own count of selected rows for the mode title and copies
 * every check change into the adapter's selection.
 */
package com.zaldarex.dimmi.dashboard.annotations.appointments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.ScheduleApi;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.ScheduleIntentModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;

import java.util.List;
import java.util.Set;

public class ScheduleListActivity extends BaseActivity {
    /**
     * Request code for the create screen; onActivityResult ignores both the request and result
     * codes and refreshes after any return.
     */
    private static final int NO_CODE = 0;

    @BindView(R.id.button_add) FloatingActionButton mCreateScheduleButton;
    @BindView(R.id.no_schedules) TextView mNoSchedules;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.schedule_list) ListView mListView;

    /**
     * Filled from the "productInstance" extra; refresh dereferences it, so the intent must carry
     * it, and it is passed on to ScheduleIntentActivity.
     */
    private ProductInstanceModel mProductInstance;
    private ScheduleListAdapter mAdapterSchedules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);
        ButterKnife.bind(this);

        // Must be read before refresh below, because the fetch is keyed on this instance's API id.
        mProductInstance = (ProductInstanceModel) getIntent().getSerializableExtra("productInstance");

        bindComponents();
        // Shows the spinner for the first load by hand, since only a user pull starts it
        // automatically; onPostExecute hides it again.
        mSwipeRefresh.setRefreshing(true);
        refresh();
    }

    private void bindComponents() {
        mAdapterSchedules = new ScheduleListAdapter(this, R.layout.schedule_item);
        mListView.setAdapter(mAdapterSchedules);


        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Counts checks minus unchecks and is reset in onCreateActionMode; checking rows 2 and
            // 5 and then unchecking 2 leaves 1 in the title.
            int mSelectedItemsQty;
            // Status bar color saved on entering the mode so onDestroyActionMode can put it back.
            int mStatusBarColor;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                ScheduleListAdapter adapter = (ScheduleListAdapter) mListView.getAdapter();
                if (checked) {
                    mSelectedItemsQty++;
                    // Mirrors the check into the adapter, which keeps its own position-to-flag
                    // map.
                    adapter.setNewSelection(position, true);
                } else {
                    mSelectedItemsQty--;
                    adapter.removeSelection(position);
                }
                adapter.getCurrentCheckedPosition();
                mode.setTitle(getString(R.string.rows_selected, mSelectedItemsQty));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mSelectedItemsQty = 0;
                getMenuInflater().inflate(R.menu.contextual_menu_oil_change_list, menu);
                // Reading and setting the status bar color needs API 21, so older devices keep
                // their bar unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mStatusBarColor = getWindow().getStatusBarColor();
                    getWindow().setStatusBarColor(0xff222222);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu needed no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = false;

                ScheduleListAdapter adapter = (ScheduleListAdapter) mListView.getAdapter();
                if (item.getItemId() == R.id.delete) {
                    Set<Integer> positions = adapter.getCurrentCheckedPosition();
                    Snackbar.make(mSwipeRefresh, "Deleting items: " + positions, Snackbar.LENGTH_LONG).show();
                    // Ending the mode runs onDestroyActionMode, which restores the bar color and
                    // clears the adapter's selection.
                    mode.finish();

                    handled = true;
                }

                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(mStatusBarColor);
                }

                ScheduleListAdapter adapter = (ScheduleListAdapter) mListView.getAdapter();
                // Clears the selection so the next mode, whose counter restarts at 0, begins with
                // no rows marked.
                adapter.clearSelection();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Without a network, the add button is hidden so the create screen can't be opened; the
        // list load is still attempted.
        if (!Utility.isNetworkAvailable(this)) {
            mCreateScheduleButton.setVisibility(View.GONE);
            Snackbar.make(mSwipeRefresh, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        }
    }

    public void refresh() {
        // An AsyncTask instance can execute only once, so each refresh makes a new one;
        // overlapping loads each clear and refill the adapter when they finish.
        FetchScheduleList fetcher = new FetchScheduleList();
        fetcher.execute(mProductInstance.getApiId());
    }

    @OnClick(R.id.button_add)
    void createScheduleIntent() {
        Intent intent = new Intent(this, ScheduleIntentActivity.class);
        intent.putExtra("productInstance", mProductInstance);
        startActivityForResult(intent, NO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any return from the create screen, whether or not something was saved.
        refresh();
    }

    /**
     * Takes the product instance API id and yields the schedules for it, or null, which
     * onPostExecute treats as an empty list.
     */
    private class FetchScheduleList extends AsyncTask<Integer, Void, List<ScheduleIntentModel>> {

        @Override
        protected List<ScheduleIntentModel> doInBackground(Integer... params) {
            UserDAO userDAO = new UserDAO(ScheduleListActivity.this);
            // The DAO and the API call run here on the background thread; the stored user supplies
            // the token that, with the device id, authenticates the request.
            UserModel user = userDAO.findUser();

            ScheduleApi api = new ScheduleApi(
                    user.getToken(),
                    Utility.getDeviceId(ScheduleListActivity.this));

            // We expect a single input (called on mProductInstance.getApiId())
            int productInstanceApiId = params[0];
            return api.findSchedules(productInstanceApiId);
        }

        @Override
        protected void onPostExecute(List<ScheduleIntentModel> scheduleIntentModels) {
            // Runs on the UI thread; clearing first means a null result leaves an empty list and
            // shows the empty label.
            mAdapterSchedules.clear();

            if (scheduleIntentModels != null) {
                mAdapterSchedules.addAll(scheduleIntentModels);
            }
            // With 0 items the "no schedules" label becomes visible; with any items it is removed
            // from layout.
            mNoSchedules.setVisibility(mAdapterSchedules.getCount() > 0 ? View.GONE: View.VISIBLE);
            mSwipeRefresh.setRefreshing(false);
        }
    }
}
