/*
 * Records an oil change. It loads the allowed change intervals from a remote service into a
 * spinner and reads the last mileage and product ids from intent extras. The user can then type a
 * new mileage and pick a date no later than today. Saving checks the mileage against the last one
 * and passes the values to OilChangeApi on an IO thread; success closes the screen and failures
 * show a snackbar. setLoading switches the progress bar and turns every input and the save menu
 * item on or off together.
 */
package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.api.result.ResultApi;
import com.zaldarex.dimmi.dashboard.annotations.api.OilChangeApi;
import com.zaldarex.dimmi.utility.FakeInjector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own date picker callback, so onDateSet receives the dialog's result.
 */
public class OilChangeActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    private final static String LOG_TAG = OilChangeActivity.class.getSimpleName();
    /**
     * Keys for the intent extras. CURRENT_MILEAGE and PRODUCT_INSTANCE_ID are required, and the
     * two other ids fall back to -1 when absent.
     */
    public final static String CURRENT_MILEAGE = "current_mileage";
    public final static String CURRENT_MILEAGE_ID = "current_mileage_id";
    public final static String PRODUCT_INSTANCE_ID = "product_instance_id";
    public final static String PRODUCT_INSTANCE_API_ID = "product_instance_api_id";

    @BindView(R.id.layout) View mLayout;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.mileage_text_input_layout) TextInputLayout mMileageLayout;
    @BindView(R.id.mileage_edit_text) EditText mMileage;
    @BindView(R.id.next_change_edit_text) Spinner mNextChange;
    @BindView(R.id.date) TextView mDate;

    /**
     * Captured in onPrepareOptionsMenu and null before that, which is why setAllViewsEnabled
     * checks it.
     */
    MenuItem mMenuSave;

    private int mLastMileage;
    private int mLastMileageId;
    private int mProductInstanceId;
    private int mProductInstanceApiId;

    /**
     * Kept across onStart calls so a date already picked survives leaving and returning to the
     * screen.
     */
    private Calendar mSelectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oil_change);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Forces onPrepareOptionsMenu to run again, so the save item's enabled state is recomputed
        // on every start.
        invalidateOptionsMenu();

        // Runs before the intent extras are checked, so the request is already started if the
        // check below throws. Coming back to the screen keeps the intervals already loaded.
        if (mNextChange.getAdapter() == null) {
            fillOilChangeFrequency();
        }
        fillInitialDataFromParams();
        fillInitialDataToControls();
    }

    /**
     * Runs on the main thread because of observeOn. Ending the loading state enables the inputs
     * and the save item.
     */
    final void receiveData(ResultApi<List<Integer>> data) {
        mNextChange.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, data.getContent()));
        setLoading(false);
    }

    /**
     * After a failed load, every input and the save item stay disabled. The spinner adapter stays
     * null, so the next onStart sends the request again.
     */
    final void errorApi(Throwable t) {
        Snackbar.make(mLayout, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        setLoading(false);
        setAllViewsEnabled(false);
    }

    private void fillOilChangeFrequency() {
        setLoading(true);

        OilChangeService api = FakeInjector.provideRetrofit(this).create(OilChangeService.class);

        api.getOilChangeFrequency()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data ->     receiveData(data),
                        throwable -> errorApi(throwable)
                );
    }

    private void fillInitialDataFromParams() {
        // -1 marks a missing extra. Only the mileage and the product instance id are checked, so
        // the mileage id and API id may reach persist as -1.
        mLastMileage = getIntent().getIntExtra(OilChangeActivity.CURRENT_MILEAGE, -1);
        mLastMileageId = getIntent().getIntExtra(OilChangeActivity.CURRENT_MILEAGE_ID, -1);
        mProductInstanceId = getIntent().getIntExtra(OilChangeActivity.PRODUCT_INSTANCE_ID, -1);
        mProductInstanceApiId = getIntent().getIntExtra(OilChangeActivity.PRODUCT_INSTANCE_API_ID, -1);

        if(mLastMileage == -1 || mProductInstanceId == -1) {
            throw new IllegalStateException("Extra params must be set beforehand");
        }
    }

    private void fillInitialDataToControls() {
        // The hint shows the last mileage, because an empty field means saving that mileage again.
        mMileage.setHint(String.valueOf(mLastMileage));

        // Today until a date is picked; coming back to the screen keeps the picked one.
        if (mSelectedDate == null) {
            mSelectedDate = Calendar.getInstance();
        }
        updateDateAndTimeTextView();
    }

    private void setLoading(boolean loading) {
        mProgressBar.setVisibility((loading) ? View.VISIBLE : View.GONE);
        setAllViewsEnabled(!loading);
    }

    private void setAllViewsEnabled(boolean value) {
        if(mMenuSave != null) {
            mMenuSave.setEnabled(value);
        }
        mMileageLayout.setEnabled(value);
        mMileage.setEnabled(value);
        mNextChange.setEnabled(value);
        mDate.setEnabled(value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_oil_change, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on the save action being the first item in menu_oil_change. It is enabled once
        // the intervals have loaded, whether they arrive before or after the menu is prepared.
        mMenuSave = menu.getItem(0);
        mMenuSave.setEnabled(mNextChange.getAdapter() != null);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void save() {
        setLoading(true);

        int newMileageValue;
        int newMileageId;

        // An empty field reuses the last mileage and its id, while a typed value is sent with
        // mileage id 0. With a last mileage of 120000, typing 121000 saves 121000 and typing
        // 119500 is rejected.
        if (mMileage.getText().toString().isEmpty()) {
            newMileageValue = mLastMileage;
            newMileageId = mLastMileageId;
        } else {
            // Input that is not an int, for example a number too large for an int, is reported
            // and nothing is saved.
            try {
                newMileageValue = Integer.valueOf(mMileage.getText().toString());
            } catch (NumberFormatException e) {
                setLoading(false);
                Snackbar.make(mLayout, R.string.invalid_mileage_typed, Snackbar.LENGTH_SHORT).show();
                return;
            }
            newMileageId = 0;
        }

        // An equal mileage passes; only a smaller one is refused, and nothing is sent.
        if (newMileageValue < mLastMileage) {
            setLoading(false);
            Snackbar.make(mLayout, R.string.mileage_must_be_larger, Snackbar.LENGTH_SHORT).show();
        } else {
            // The spinner holds the Integer values from the service, so the selection is turned
            // back into an int through its text.
            int nextChangeIn = Integer.valueOf(mNextChange.getSelectedItem().toString());
            OilChangeApi api = new OilChangeApi(this);

            api.persist(
                    mProductInstanceId,
                    mProductInstanceApiId,
                    newMileageValue,
                    newMileageId,
                    nextChangeIn,
                    mSelectedDate.getTime()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> { afterPersist(result); },
                        throwable -> { onError(throwable); }
                );
        }
    }

    final void onError(Throwable t) {
        setLoading(false);
        t.printStackTrace();
        Snackbar.make(mLayout, R.string.error_saving_oil_change, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Any emitted result closes the screen, whatever its boolean value.
     */
    final void afterPersist(boolean result) {
        setLoading(false);
        finish();
    }

    @OnClick(R.id.date)
    public void selectDate() {
        // The dialog opens on the currently selected date rather than on today.
        DatePickerDialog d = new DatePickerDialog(
                this,
                R.style.AppTheme_DialogTheme,
                this,
                mSelectedDate.get(Calendar.YEAR),
                mSelectedDate.get(Calendar.MONTH),
                mSelectedDate.get(Calendar.DAY_OF_MONTH)
        );

        // Dates after the current moment cannot be picked.
        d.getDatePicker().setMaxDate(System.currentTimeMillis());
        d.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the year, month and day change. The time of day stays as it was when mSelectedDate
        // was first created.
        mSelectedDate.set(Calendar.YEAR, year);
        mSelectedDate.set(Calendar.MONTH, monthOfYear);
        mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateDateAndTimeTextView();
    }

    private void updateDateAndTimeTextView() {
        // FULL style in the default locale, for example a weekday, day, month name and year.
        DateFormat formatter = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL);
        mDate.setText(formatter.format(mSelectedDate.getTime()));
    }
}
