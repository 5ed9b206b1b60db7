/*
 * Shows the fuel log of one product instance passed in the launching intent, with a period and
 * total summary above the list. refresh runs RefreshFuelLogTask, which builds a FuelCostsReport
 * off the main thread and then replaces the adapter and the summary views. Adding an entry starts
 * FuellingActivity with the current mileage. Its result may record a new mileage, appends the fuel
 * log to the AnnotationsModel, saves it locally and remotely through persistAnnotations, and then
 * refreshes. mAnnotations is the shared state: it is read when adding, changed on result, and
 * replaced with the saved copy when persistence returns.
 */
package com.zaldarex.dimmi.dashboard.annotations.refuelling;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.annotations.api.AnnotationsApi;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.dashboard.annotations.dao.FuelLogDAO;
import com.zaldarex.dimmi.dashboard.costs.FuelCostsReport;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.AnnotationsModel;
import com.zaldarex.dimmi.model.instance.FuelLogModel;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.PeriodFormatter;
import com.zaldarex.dimmi.utility.Utility;

import java.text.NumberFormat;
import java.util.Set;

public class FuellingListActivity extends BaseActivity{
    /**
     * Intent extra key. The launcher must put a Serializable ProductInstanceModel under it,
     * because onCreate casts the value and uses it without a null check.
     */
    public static final String PRODUCT_INSTANCE = "productInstance";

    /**
     * Request code matched in onActivityResult to route FuellingActivity's result.
     */
    private static final int REFUEL_INTENT = 0;
    private static final String LOG_TAG = FuellingListActivity.class.getSimpleName();

    @BindView(R.id.fuelling_list) ListView mListView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.no_fuel_log) TextView mNoFuelLog;
    @BindView(R.id.period_text_view) TextView mPeriodTextView;
    @BindView(R.id.total_value_text_view) TextView mTotalValueTextView;
    private FuellingAdapter mFuellingAdapter;
    private ProductInstanceModel mProductInstance;
    private AnnotationsModel mAnnotations;
    /**
     * Mileage sent to FuellingActivity, kept so the result can tell whether the user changed it.
     */
    private int mCurrentMileage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuelling_list);
        ButterKnife.bind(this);

        // The product instance and its annotations must be read before refresh, whose task reads
        // mProductInstance.
        Intent sender = getIntent();
        mProductInstance = (ProductInstanceModel) sender.getSerializableExtra(PRODUCT_INSTANCE);
        mAnnotations = mProductInstance.getAnnotations();

        bindComponents();

        refresh();

    }

    /**
     * Each call starts a new task. The task ignores its argument and reads mProductInstance
     * directly.
     */
    private void refresh() {
        RefreshFuelLogTask task = new RefreshFuelLogTask();
        task.execute(mProductInstance.getLocalId());
    }

    protected void bindComponents() {
        mListView.setAdapter(mFuellingAdapter);

        // CHOICE_MODE_MULTIPLE_MODAL makes a long press start an action mode, driven by the
        // listener below.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // mSelectedItemsQty counts checked rows for the mode title and is reset in
            // onCreateActionMode. mStatusBarColor saves the colour to restore when the mode ends.
            int mSelectedItemsQty;
            int mStatusBarColor;

            // Mirrors each check change into the adapter and retitles the mode. For example,
            // checking two rows and then unchecking one shows a count of 1.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                FuellingAdapter adapter = (FuellingAdapter) mListView.getAdapter();
                if (checked) {
                    mSelectedItemsQty++;
                    adapter.setNewSelection(position, true);
                } else {
                    mSelectedItemsQty--;
                    adapter.removeSelection(position);
                }
                adapter.getCurrentCheckedPosition();
                mode.setTitle(getString(R.string.rows_selected, mSelectedItemsQty));
                Log.d(LOG_TAG, "onItemCheckedStateChanged");

            }

            // On Lollipop and later, the current status bar colour is saved before a fixed colour
            // is applied, since getStatusBarColor does not exist on earlier versions.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mSelectedItemsQty = 0;
                getMenuInflater().inflate(R.menu.contextual_menu_oil_change_list, menu);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)   {
                    mStatusBarColor = getWindow().getStatusBarColor();
                    getWindow().setStatusBarColor(0xff222222);
                }
                return true;
            }

            // Returning false tells the framework the menu was not changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            // Only the delete item is handled. It soft-deletes the checked rows, finishes the mode,
            // which leads to onDestroyActionMode, tells the server and refreshes the list.
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = false;
                FuellingAdapter adapter = (FuellingAdapter) mListView.getAdapter();
                if (item.getItemId()==R.id.delete) {
                    Set<Integer> positions = adapter.getCurrentCheckedPosition();
                    AnnotationsDAO dao = new AnnotationsDAO(FuellingListActivity.this);
                    for (int position : positions) {
                        dao.delete(adapter.getItem(position));
                    }
                    mode.finish();
                    deleteOnServer();
                    refresh();
                    handled = true;
                }
                return handled;
            }

            // Restores the saved status bar colour and clears the adapter's selection, so the next
            // mode starts empty.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(mStatusBarColor);
                }
                FuellingAdapter adapter = (FuellingAdapter) mListView.getAdapter();
                adapter.clearSelection();
            }
        });
        registerForContextMenu(mListView);

    }




    @Override
    public void openContextMenu(View view) {
        super.openContextMenu(view);
    }

    /**
     * Reads the current mileage from mAnnotations at click time and stores it in mCurrentMileage
     * for comparison in refuelActivityResult. getCurrentMileage must return a mileage here,
     * because its value is read without a check.
     */
    @OnClick(R.id.button_add) void addOnClick() {
        Intent refuelIntent = new Intent(this,FuellingActivity.class);

        MileageModel currentMileage = mAnnotations.getCurrentMileage();
        mCurrentMileage = currentMileage.getValue();
        refuelIntent.putExtra("mileageValue",mCurrentMileage);
        refuelIntent.putExtra("productInstanceId",mProductInstance.getLocalId());

        startActivityForResult(refuelIntent, REFUEL_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        switch (requestCode) {
            case REFUEL_INTENT : {
                refuelActivityResult(resultCode, data);
                break;
            }
        }
    }

    private void refuelActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // getIntExtra falls back to mCurrentMileage, so a result without mileageValue counts
            // as unchanged. If 12000 is sent and 12350 comes back, a new mileage is recorded; if
            // the extra is missing, the value stays 12000 and the update is skipped.
            int newMileage = mCurrentMileage;
            newMileage = data.getIntExtra("mileageValue", newMileage);
            FuelLogModel fuel = (FuelLogModel) data.getSerializableExtra("fuelLog");

            // A changed mileage is added to the annotations and saved on its own through
            // AnnotationsDAO before the fuel log refers to it.
            if (newMileage != mCurrentMileage) {
                MileageModel newMileageModel = new MileageModel(mProductInstance.getLocalId());
                newMileageModel.setValue(newMileage);

                mAnnotations.updateMileage(newMileageModel);
                AnnotationsDAO dao = new AnnotationsDAO(this);

                dao.persistMileage(newMileageModel);
            }

            // This is read after the possible updateMileage call, so the fuel log links to
            // whichever mileage the annotations hold as current at this point.
            fuel.setMileageId(mAnnotations.getCurrentMileage().getLocalId());

            mAnnotations.logFuel(fuel);

            persistAnnotations();

            refresh();
        }
    }

    /**
     * Sends every soft-deleted refuelling of this instance to the server's delete-log address.
     * AsyncTasks run one after another, so a refresh started after this sees the server updated.
     */
    private void deleteOnServer() {
        AsyncTask.execute(() -> {
            UserModel user = new UserDAO(FuellingListActivity.this).findUser();
            AnnotationsApi api = new AnnotationsApi(user.getToken(), Utility.getDeviceId(FuellingListActivity.this));
            FuelLogDAO dao = new FuelLogDAO(FuellingListActivity.this);
            api.deleteLogItems(mProductInstance.getApiId(), "refuelling", dao.findInactiveByInstanceId(mProductInstance.getLocalId()));
        });
    }

    /**
     * Saves the annotations passed at execute time locally first, then sends them through
     * AnnotationsApi using the stored user's token and the device id. A non-null returned model
     * replaces mAnnotations after being saved locally again. If the model is null, mAnnotations is
     * kept, and the refresh spinner is stopped either way.
     */
    private void persistAnnotations() {

        AsyncTask<AnnotationsModel, Void, AnnotationsModel> task = new AsyncTask<AnnotationsModel, Void, AnnotationsModel>() {
            @Override
            protected AnnotationsModel doInBackground(AnnotationsModel[] params) {
                UserDAO userDAO = new UserDAO(FuellingListActivity.this);
                // findUser must return a user here, since its token is read unconditionally.
                UserModel user = userDAO.findUser();
                String userToken = user.getToken();
                AnnotationsApi api = new AnnotationsApi(userToken, Utility.getDeviceId(FuellingListActivity.this));

                AnnotationsModel model = params[0];

                AnnotationsDAO dao = new AnnotationsDAO(FuellingListActivity.this);
                dao.persist(model);

                model = api.persist(model);

                return model;
            }

            @Override
            protected void onPostExecute(AnnotationsModel annotationsModel) {
                if (annotationsModel != null) {
                    mAnnotations = annotationsModel;
                    AnnotationsDAO dao = new AnnotationsDAO(FuellingListActivity.this);
                    // The result of dao.persist, not the API copy itself, becomes mAnnotations.
                    mAnnotations = dao.persist(mAnnotations);
                }

                mSwipeRefresh.setRefreshing(false);
            }
        };
        task.execute(mAnnotations);
    }

    /**
     * Builds the report off the main thread and swaps in a fresh adapter, which also discards any
     * row selection held by the old one.
     */
    protected class RefreshFuelLogTask extends AsyncTask<Integer, Void, FuelCostsReport.ReportResult> {

        @Override
        protected FuelCostsReport.ReportResult doInBackground(Integer... params) {
            FuelCostsReport report = new FuelCostsReport();

            return report.generate(mProductInstance.getLocalId());
        }

        @Override
        protected void onPostExecute(FuelCostsReport.ReportResult result) {
            // clear on a newly built adapter has nothing to remove; addAll then fills it with the
            // report rows.
            mFuellingAdapter = new FuellingAdapter(FuellingListActivity.this,getLayoutInflater());
            mFuellingAdapter.clear();
            mFuellingAdapter.addAll(result.getData());
            mListView.setAdapter(mFuellingAdapter);

            PeriodFormatter periodFormatter = new PeriodFormatter(FuellingListActivity.this);
            mPeriodTextView.setText(periodFormatter.format(result.getSummary().getPeriod(), result.getSummary().getPeriodType()));

            NumberFormat moneyFormatter = NumberFormat.getCurrencyInstance();
            mTotalValueTextView.setText(moneyFormatter.format(result.getSummary().getTotal()));

            // The empty-state text shows only when the report has no rows.
            if (mFuellingAdapter.getCount() > 0) {
                mNoFuelLog.setVisibility(View.GONE);

            } else {
                mNoFuelLog.setVisibility(View.VISIBLE);
            }
        }
    }
}
