/*
 * Screen where the user picks a maintenance service, date, time and observation for a product
 * instance and submits a schedule intent. onCreate reads the product instance from the intent
 * extra, wires the spinners and pickers, rounds the start time up to the next half hour and starts
 * FetchServices. FetchServices downloads services on a background thread and groups them by
 * category into the category spinner. Choosing a category refills the services spinner, and
 * choosing a service sets mSelectedService. The save menu item runs ScheduleIntentTask, which
 * checks the observation and time, posts the intent through ScheduleApi and closes the screen on
 * success.
 */
package com.zaldarex.dimmi.dashboard.annotations.appointments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.ScheduleApi;
import com.zaldarex.dimmi.api.result.BaseResultApi;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.model.ScheduleIntentModel;
import com.zaldarex.dimmi.model.ServiceModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tool used to provides a way to create an intention to schedule a maintanence appointments
 */
public class ScheduleIntentActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
                                                                View.OnClickListener,
                                                                DatePickerDialog.OnDateSetListener,
                                                                TimePickerDialog.OnTimeSetListener {
    /**
     * Intent extra key under which callers pass the ProductInstanceModel as a Serializable;
     * onCreate and downloadServices use it directly, so callers must set it.
     */
    public static final String PRODUCT_INSTANCE = "productInstance";

    private final static String LOG_TAG = ScheduleIntentActivity.class.getSimpleName();

    private Spinner mCategoriesSpinner;
    private Spinner mServicesSpinner;
    private ArrayAdapter<String> mAdapterCategories;
    private ArrayAdapter<ServiceModel> mAdapterServices;
    /**
     * Category names in spinner order; onItemSelected indexes it by spinner position. After a
     * download it is replaced by a new list, and updateCategories copies that list into the
     * adapter so positions stay aligned.
     */
    private List<String> mCategories;
    private TextView mDate;
    private TextView mTime;
    private EditText mObservation;

    /**
     * Holds both the date and the time of the proposed appointment; the date and time pickers
     * update fields of this same Calendar, and isTimeValid compares it with now.
     */
    private Calendar mSelectedDate;

    /**
     * Set by onItemSelected on the services spinner; null until a service is selected.
     */
    private ServiceModel mSelectedService;

    private ProductInstanceModel mProductInstance;

    /**
     * Services grouped by category name; built when FetchServices succeeds and null before that.
     */
    private Map<String, List<ServiceModel>> mServicesByCategory;

    /**
     * Kept so FetchServices can disable the save item when the download fails.
     */
    private Menu mMenu;

    /**
     * Start the AsyncTask to download the services from the server
     */
    protected void downloadServices() {
        FetchServices fetchServices = new FetchServices();
        fetchServices.execute(mProductInstance.getProduct().getApiId());
    }

    /**
     * Clearing the adapter also empties the list it was built with, and addAll refills it from
     * mCategories, so adapter positions equal mCategories indexes.
     */
    private void updateCategories() {
        mAdapterCategories.clear();
        mAdapterCategories.addAll(mCategories);
    }

    public void bindControls() {
        mCategoriesSpinner = (Spinner) findViewById(R.id.service_category_spinner);
        mServicesSpinner = (Spinner) findViewById(R.id.service_spinner);
        mCategoriesSpinner.setOnItemSelectedListener(this);
        mServicesSpinner.setOnItemSelectedListener(this);

        mCategories = new ArrayList<>();
        mAdapterCategories = new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_dropdown_item,
            mCategories);
        mCategoriesSpinner.setAdapter(mAdapterCategories);

        // Built without a list, so its items come only from the addAll call in onItemSelected.
        mAdapterServices = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item);
        mServicesSpinner.setAdapter(mAdapterServices);

        mDate = (TextView) findViewById(R.id.date_text_view);
        mTime = (TextView) findViewById(R.id.time_text_view);
        mObservation = (EditText) findViewById(R.id.observation_edit_text);
        mDate.setOnClickListener(this);
        mTime.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_intent);

        mProductInstance = (ProductInstanceModel) getIntent().getSerializableExtra(PRODUCT_INSTANCE);

        bindControls();

        mSelectedDate = Calendar.getInstance();
        // The hour is set before the minute because both roundings read the original minute.
        // Example: 10:40 becomes 11:00, 10:10 becomes 10:30, and 10:30 counts as past the half, so
        // it becomes 11:00.
        mSelectedDate.set(Calendar.HOUR, roundHourUpToNextHalf(mSelectedDate
                .get(Calendar.HOUR), mSelectedDate.get(Calendar.MINUTE)));
        mSelectedDate.set(Calendar.MINUTE, (roundMinuteUpToNextHalf(mSelectedDate.get(Calendar.MINUTE))));
        updateDateAndTime();

        // Runs after bindControls because onPostExecute fills the adapters created there.
        downloadServices();

    }

    /**
     * Returns 0 when the minute is 30 or more and 30 otherwise; roundHourUpToNextHalf adds the
     * hour in exactly the cases where this wraps to 0.
     */
    private static int roundMinuteUpToNextHalf(int value) {
        return value >= 30 ? 0 : 30;
    }

    private static int roundHourUpToNextHalf(int hour, int minute) {
        return minute >= 30 ? hour + 1 : hour;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refuel, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Disabled at once so a second tap cannot start another save while the task runs;
        // ScheduleIntentTask re-enables it.
        item.setEnabled(false);

        if (id == R.id.action_save) {
            saveAndReturn(item);
        }

        return true;
    }

    private void saveAndReturn(final MenuItem item) {

        ScheduleIntentTask task = new ScheduleIntentTask();
        task.setMenuItem(item);
        task.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        int viewId = parent.getId();

        if (viewId == R.id.service_category_spinner) {
            mAdapterServices.clear();
            // position indexes mCategories, which matches the adapter order; the chosen category's
            // services replace the previous list.
            mAdapterServices.addAll(mServicesByCategory.get(mCategories.get(position)));
            mServicesSpinner.setAdapter(mAdapterServices);
        } else if (viewId == R.id.service_spinner) {
            // getItem returns the ServiceModel itself; the spinner shows each item through its
            // toString.
            mSelectedService = mAdapterServices.getItem(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();

        if (itemId == R.id.date_text_view) {
            DatePickerDialog d = new DatePickerDialog(ScheduleIntentActivity.this,
                    R.style.AppTheme_DialogTheme,
                    this,
                    mSelectedDate.get(Calendar.YEAR),
                    mSelectedDate.get(Calendar.MONTH),
                    mSelectedDate.get(Calendar.DAY_OF_MONTH));
            // The minimum is a few seconds before now so today stays selectable while earlier days
            // are blocked.
            d.getDatePicker().setMinDate(System.currentTimeMillis() - 5000);
            d.show();
        }
        else if (itemId == R.id.time_text_view) {
            // Uses HOUR_OF_DAY and the 24-hour flag, so the picker shows and returns hours 0 to
            // 23.
            TimePickerDialog t = new TimePickerDialog(ScheduleIntentActivity.this,
                    R.style.AppTheme_DialogTheme,
                    this,
                    mSelectedDate.get(Calendar.HOUR_OF_DAY),
                    mSelectedDate.get(Calendar.MINUTE),
                    true);
            t.show();
        }

    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        mSelectedDate.set(Calendar.YEAR, year);
        mSelectedDate.set(Calendar.MONTH, monthOfYear);
        mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDateAndTime();
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        // Setting HOUR_OF_DAY leaves the date chosen earlier unchanged; only the hour and minute
        // move.
        mSelectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mSelectedDate.set(Calendar.MINUTE, minute);
        updateDateAndTime();
    }

    private void updateDateAndTime() {
        // A full locale date and a short locale time are written to separate views from the same
        // Calendar.
        DateFormat formatter = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL);
        mDate.setText(formatter.format(mSelectedDate.getTime()));

        formatter = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        mTime.setText(formatter.format(mSelectedDate.getTime()));
    }

    /**
     * Compares epoch milliseconds; a time equal to or earlier than now is invalid, so a date
     * picked for today still needs a later time.
     */
    public boolean isTimeValid(){
        Calendar now = Calendar.getInstance();
        Date currentDate = now.getTime();

        return (currentDate.getTime() < mSelectedDate.getTime().getTime());
    }

    /**
     * Takes the product's api id, shows a progress dialog that cannot be dismissed, queries
     * ScheduleApi off the main thread, and back on the main thread either fills the categories or
     * reports a missing connection.
     */
    protected class  FetchServices extends AsyncTask<Integer, Void, List<ServiceModel>> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ScheduleIntentActivity.this);
            mProgressDialog.setTitle(getString(R.string.please_wait));
            mProgressDialog.setMessage(getString(R.string.downloading_services));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected List<ServiceModel> doInBackground(Integer... params) {
            int productId = params[0];
            UserDAO userDAO = new UserDAO(ScheduleIntentActivity.this);
            // Needs a stored user; the user's token and the device id authenticate the request.
            final String userToken = userDAO.findUser().getToken();
            ScheduleApi api = new ScheduleApi(
                userToken,
                Utility.getDeviceId(ScheduleIntentActivity.this)
            );

            return api.findAllServices(productId);
        }

        @Override
        protected void onPostExecute(List<ServiceModel> result) {
            mProgressDialog.dismiss();

            // A null result is treated as no connection, and the save item is disabled so nothing
            // can be submitted without services.
            if (result == null) {
                Snackbar
                    .make(findViewById(R.id.service_category_spinner),
                            R.string.no_internet_connection, Snackbar.LENGTH_LONG)
                    .show();

                MenuItem item = mMenu.findItem(R.id.action_save);
                item.setEnabled(false);
            } else {
                mServicesByCategory = splitServiceInCategories(result);
                mCategories = getCategories(mServicesByCategory.keySet());
                updateCategories();
            }
        }

        /**
         * Groups services by getCategory while keeping input order inside each group. Example:
         * A(oil), B(tires), C(oil) give oil→[A, C] and tires→[B]. HashMap keys have no fixed
         * order, so the category order in the spinner is not sorted.
         */
        private Map<String, List<ServiceModel>> splitServiceInCategories(List<ServiceModel> services) {
            Map<String, List<ServiceModel>> result = new HashMap<>();

            for (ServiceModel service : services) {
                List<ServiceModel> items = result.get(service.getCategory());

                if (items == null) {
                    items = new ArrayList<>();
                    result.put(service.getCategory(), items);
                }

                items.add(service);
            }

            return result;
        }

        /**
         * Copies the key set into a list so categories can be looked up by spinner position.
         */
        private List<String> getCategories(Set<String> keys) {
            List<String> result = new ArrayList<>();

            for(String key : keys) {
                result.add(key);
            }

            return result;
        }

    }

    /**
     * AsyncTask for covering the persistence to the datastore
     */
    protected class ScheduleIntentTask extends AsyncTask<Void, Void, BaseResultApi> {

        /**
         * Must be set through setMenuItem before execute; it is re-enabled when validation fails
         * and when the result arrives.
         */
        MenuItem mMenuItem;
        /**
         * Snapshot of the form taken on the main thread, so doInBackground does not read any
         * views.
         */
        ScheduleIntentModel mItem;

        @Override
        protected void onPreExecute() {
            // An empty observation or a time not after now shows a toast, re-enables save and
            // cancels the task.
            if (TextUtils.isEmpty(mObservation.getText())) {
                Toast.makeText(ScheduleIntentActivity.this,
                        R.string.no_booking_observation, Toast.LENGTH_SHORT).show();
                mMenuItem.setEnabled(true);
                cancel(true);
            }

            if (!isTimeValid()) {
                Toast.makeText(ScheduleIntentActivity.this,
                        R.string.invalid_booking_time, Toast.LENGTH_SHORT).show();
                mMenuItem.setEnabled(true);
                cancel(true);
            }

            mItem = new ScheduleIntentModel();
            mItem.setService(mSelectedService);
            mItem.setProductInstance(mProductInstance);
            mItem.setSuggestedDate(mSelectedDate.getTime());
            mItem.setObservation(mObservation.getText().toString());
        }

        @Override
        protected BaseResultApi doInBackground(Void... params) {

            UserDAO userDAO = new UserDAO(ScheduleIntentActivity.this);
            UserModel user = userDAO.findUser();

            ScheduleApi api = new ScheduleApi(user.getToken(),
                    Utility.getDeviceId(ScheduleIntentActivity.this));

            // Sent with the stored user's token and the device id.
            return api.persistIntent(mItem);
        }

        @Override
        protected void onPostExecute(BaseResultApi result) {

            mMenuItem.setEnabled(true);

            // A success closes the screen; otherwise the status code picks the message: invalid
            // credentials, an intent that already exists, or a generic error.
            if (result.success())
            {
                ScheduleIntentActivity.this.finish();
            }
            else
            {

                String message;

                switch (result.getStatusCode()) {
                    case ScheduleApi.API_INVALID_CREDENTIALS: {
                        message = getString(R.string.invalid_credentials);
                    } break;
                    case ScheduleApi.API_SCHEDULE_INTENT_EXISTS:
                        message = getString(R.string.schedule_already_exists);
                        break;
                    default: message = getString(R.string.unknown_error);
                }

                Toast.makeText(ScheduleIntentActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Must be called before execute, since onPreExecute and onPostExecute both use the item.
         */
        public void setMenuItem(MenuItem menuItem) {
            mMenuItem = menuItem;
        }
    }
}
