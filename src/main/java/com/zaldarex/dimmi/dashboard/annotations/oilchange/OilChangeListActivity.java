/*
 * Lists the oil changes recorded for one product instance, lets the user add one through
 * OilChangeActivity, and lets the user delete several at once through a contextual action mode.
 * Both product instance ids arrive as intent extras and are required. Every path that can change
 * the data ends in refresh(): swipe-to-refresh, a return from the add screen and a delete.
 * refresh() asks AnnotationsDAO for the oil changes and their mileage map and hands both to the
 * shared OilChangeAdapter. Deleted rows are removed from the local store first and then posted to
 * the server on a background thread.
 */
package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.annotations.api.AnnotationsApi;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OilChangeListActivity extends AppCompatActivity {

    private static final String LOG_TAG = OilChangeListActivity.class.getSimpleName();
    public static final int OIL_CHANGE_LIST_REQUEST_CODE = 68;

    /**
     * These extra keys are used both to read this screen's ids and to pass the ids and the current
     * mileage on to OilChangeActivity.
     */
    public static final String PRODUCT_INSTANCE_ID_EXTRA = "product_instance_id";
    public static final String PRODUCT_INSTANCE_API_ID_EXTRA = "product_instance_api_id";
    public static final String CURRENT_MILEAGE_ID_EXTRA = "current_mileage_id";
    public static final String CURRENT_MILEAGE_EXTRA = "current_mileage";

    @BindView(R.id.list_view)
    ListView mListView;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.no_records)
    TextView mNoRecords;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * This local id is used for the DAO queries. mProductInstanceApiId below is the id passed to
     * AnnotationsApi and forwarded to the add screen.
     */
    private int mProductInstanceId;
    private int mProductInstanceApiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_change_list);

        ButterKnife.bind(this);

        // Both extras default to -1, so a missing extra is caught by the check below and the
        // activity fails at once instead of querying with a bogus id.
        mProductInstanceId = getIntent().getIntExtra(PRODUCT_INSTANCE_ID_EXTRA, -1);
        mProductInstanceApiId = getIntent().getIntExtra(PRODUCT_INSTANCE_API_ID_EXTRA, -1);

        if (mProductInstanceId == -1 || mProductInstanceApiId == -1) {
            throw new IllegalStateException("'mProductInstanceId' must be filled in with a valid value");
        }

        // The adapter starts empty; the refresh() call at the end of onCreate fills it.
        mListView.setAdapter(new OilChangeAdapter(this));
        // CHOICE_MODE_MULTIPLE_MODAL starts the action mode on a long press and routes every check
        // change through the listener below.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Counts the checked rows and is reset each time a new action mode is created. It
            // drives the title: checking three rows and then unchecking one shows 2.
            int mSelectedItemsQty;
            // Holds the status bar colour saved on entering the mode, so onDestroyActionMode can
            // put it back.
            int mStatusBarColor;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                OilChangeAdapter adapter = (OilChangeAdapter) mListView.getAdapter();
                if (checked) {
                    mSelectedItemsQty++;
                    // The adapter keeps its own set of checked positions, and the delete action
                    // reads that set back.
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Darken the status bar while the contextual action mode is shown
                    mStatusBarColor = getWindow().getStatusBarColor();
                    getWindow().setStatusBarColor(0xFF222222);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = false;
                OilChangeAdapter adapter = (OilChangeAdapter) mListView.getAdapter();
                if (item.getItemId() == R.id.delete) {
                    // The positions index into the adapter's current data, so each model is looked
                    // up before anything reloads the list.
                    Set<Integer> positions = adapter.getCurrentCheckedPosition();
                    // The checked oil changes are removed from the store and the server, then the
                    // list is reloaded.
                    AnnotationsDAO dao = new AnnotationsDAO(OilChangeListActivity.this);
                    List<OilChangeModel> oilChanges = new ArrayList<>();
                    for (int position : positions) {
                        OilChangeModel oilChange = (OilChangeModel) adapter.getItem(position);
                        dao.delete(oilChange);
                        oilChanges.add(oilChange);
                    }
                    // The models are gathered into oilChanges before mode.finish(). finish() runs
                    // onDestroyActionMode, which clears the adapter's selection. The gathered list
                    // is what the server call receives.
                    mode.finish();
                    // deleteOnServer returns at once, and refresh() then reloads from the local
                    // store, where the rows were already deleted above.
                    deleteOnServer(oilChanges);
                    refresh();
                    handled = true;
                }
                // Returning false for any other item leaves it to the framework.
                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(mStatusBarColor);
                }
                OilChangeAdapter adapter = (OilChangeAdapter) mListView.getAdapter();
                adapter.clearSelection();
            }
        });
        // A pull reloads the list; setLoading(false) in the DAO callback stops the indicator.
        mSwipeRefresh.setOnRefreshListener(() -> refresh());

        refresh();
    }

    @OnClick(R.id.fab)
    void onClick() {
        // The car's current mileage is read at each add, so an oil change saved from this list
        // raises the floor for the next one. With no mileage recorded yet the floor is 0, and id
        // 0 has OilChangeApi store the first reading.
        MileageModel mileage = new AnnotationsDAO(this).findMileage(mProductInstanceId);
        int mileageId = null != mileage ? mileage.getLocalId() : 0;
        int mileageValue = null != mileage ? mileage.getValue() : 0;

        Intent intent = new Intent(this, OilChangeActivity.class);
        intent.putExtra(CURRENT_MILEAGE_EXTRA, mileageValue);
        intent.putExtra(CURRENT_MILEAGE_ID_EXTRA, mileageId);
        intent.putExtra(PRODUCT_INSTANCE_ID_EXTRA, mProductInstanceId);
        intent.putExtra(PRODUCT_INSTANCE_API_ID_EXTRA, mProductInstanceApiId);

        // The add screen's result comes back to onActivityResult, which reloads the list whatever
        // the result code. A cancelled add therefore just re-reads the same data.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        refresh();
    }

    /**
     * Sends the deleted oil changes to the server's delete-log address. AsyncTasks run one after
     * another, so a refresh started after this sees the server updated.
     */
    private void deleteOnServer(final List<OilChangeModel> oilChanges) {
        AsyncTask.execute(() -> {
            // This runs on a background thread, so the user lookup and the network call stay off
            // the UI thread. Each call builds a fresh client from the stored user's token and the
            // device id.
            UserModel user = new UserDAO(this).findUser();
            AnnotationsApi api = new AnnotationsApi(user.getToken(), Utility.getDeviceId(this));
            // The item type is sent as the literal "oil_change", together with the API-side
            // product instance id.
            api.deleteLogItems(mProductInstanceApiId, "oil_change", oilChanges);
        });
    }

    /**
     * Shows the spinner until the DAO callback fires.
     */
    final void refresh() {
        // Turns on both the progress bar and the swipe indicator.
        setLoading(true);

        // Create a new AnnotationsDAO
        AnnotationsDAO dao = new AnnotationsDAO(this);
        // The callback receives an OilChangeModelResult pair. first is the list of oil changes and
        // second is a map of MileageModel by integer key, which the adapter receives alongside the
        // rows.
        dao.findAllOilChanges(mProductInstanceId, (modelResult) -> {

            // Update list
            setLoading(false);
            // An empty list shows the "no records" view, and any rows hide it.
            setRecordCount(modelResult.first.size());

            OilChangeAdapter adapter = (OilChangeAdapter)mListView.getAdapter();
            adapter.setData(modelResult.first);
            adapter.setMileages(modelResult.second);
            // Redraws the list so the rows reflect the data and mileages just set.
            adapter.notifyDataSetChanged();
        });
    }

    private void setLoading(boolean isLoading) {
        // GONE is used rather than INVISIBLE, so the hidden bar takes no space in the layout.
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mSwipeRefresh.setRefreshing(isLoading);
    }

    private void setRecordCount(int noOfRecords) {
        mNoRecords.setVisibility(noOfRecords > 0 ? View.GONE : View.VISIBLE);
    }

}
