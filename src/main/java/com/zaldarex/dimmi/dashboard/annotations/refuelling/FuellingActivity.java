/*
 * Collects one refuelling entry: fuel type, quantity, price per unit, total, mileage and date.
 * Three calculate buttons each derive one money field from the other two. save() does the same and
 * then returns a FuelLogModel and the mileage to the caller as RESULT_OK; leaving any other way
 * keeps the RESULT_CANCELED set in onCreate. The mileage may be typed or taken from the hint,
 * which shows the caller's current mileage. The date defaults to today, and the picker cannot go
 * past the current moment.
 */
package com.zaldarex.dimmi.dashboard.annotations.refuelling;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.instance.FuelLogModel;
import com.zaldarex.dimmi.system.customcontrols.ValueEditText;
import com.zaldarex.dimmi.utility.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FuellingActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private static final String LOG_TAG = FuellingActivity.class.getSimpleName();
    /**
     * Result extra that holds the FuelLogModel built by getFuelData.
     */
    public static final String FUEL_LOG = "fuelLog";
    /**
     * Read as the current mileage on entry and written back as the entered mileage on save.
     */
    public static final String MILEAGE_VALUE = "mileageValue";
    /**
     * If this extra is missing, the id falls back to 0.
     */
    public static final String PRODUCT_INSTANCE_ID = "productInstanceId";

    @BindView(R.id.fuel_type_spinner)
    Spinner mFuelTypeSpinner;

    @BindView(R.id.amount_edit_text)
    ValueEditText mQuantity;

    @BindView(R.id.price_unit_edit_text)
    ValueEditText mPriceUnit;

    @BindView(R.id.total_edit_text)
    ValueEditText mTotal;

    @BindView(R.id.mileage_edit_text)
    EditText mMileage;

    @BindView(R.id.date_text_view)
    TextView mDateTextView;

    private int mProductInstanceId;
    private Calendar mSelectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuelling_activity);
        ButterKnife.bind(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.fuel_type,
                android.R.layout.simple_spinner_dropdown_item);

        mFuelTypeSpinner.setAdapter(adapter);

        // All three amounts start at 0, which the calculate buttons and calculateValues treat as
        // not filled in.
        mPriceUnit.setNumber(0f);
        mQuantity.setNumber(0f);
        mTotal.setNumber(0f);

        Intent intent = getIntent();
        int currentMileage = intent.getIntExtra(MILEAGE_VALUE, 0);
        // A value of 0 means no known mileage, so no hint is shown and the mileage must be typed.
        if (currentMileage != 0)
            mMileage.setHint(String.valueOf(currentMileage));

        mProductInstanceId = intent.getIntExtra(PRODUCT_INSTANCE_ID, 0);

        mSelectedDate = Calendar.getInstance();
        updateDateAndTime();

        // Sets the default result, so backing out reports a cancel. save() overrides it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @OnClick(R.id.button_calculate_quantity)
    void calculateQuantity() {

        float pricePerGallon = mPriceUnit.getNumber();
        float total = mTotal.getNumber();

        // Both inputs must be non-zero, which also keeps a zero divisor out. For example, total 40
        // and price 4 give quantity 10.
        if (total != 0 && pricePerGallon != 0) {
            float quantity = total/pricePerGallon;
            mQuantity.setNumber(quantity);
        }
    }

    @OnClick(R.id.button_calculate_price_per_gallon)
    void calculatePricePerGallon() {

        float quantity = mQuantity.getNumber();
        float total = mTotal.getNumber();

        // Needs a non-zero total and quantity. For example, total 40 and quantity 10 give price 4.
        if (total != 0 && quantity != 0) {
            float pricePerGallon = total/quantity;
            mPriceUnit.setNumber(pricePerGallon);
        }
    }

    @OnClick(R.id.button_calculate_total)
    void calculateTotal() {

        float quantity = mQuantity.getNumber();
        float pricePerGallon = mPriceUnit.getNumber();

        // For example, quantity 10 and price 4 give total 40, and any total already entered is
        // overwritten.
        if (pricePerGallon != 0 && quantity != 0) {
            float total = pricePerGallon * quantity;
            mTotal.setNumber(total);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refuel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        if (item.getItemId() == R.id.action_save) {
            save();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    void save() {

        // Mileage is checked before the amounts, so the snackbar points at the first missing
        // field.
        if (!isMileageValid()) {
            Snackbar.make(mMileage,
                    R.string.mileage_must_be_filled_in,
                    Snackbar.LENGTH_LONG)
                    .show();

        } else if (!calculateValues()) {
            Snackbar.make(mTotal,
                    R.string.fuel_fields_not_filled_in,
                    Snackbar.LENGTH_LONG)
                    .show();

        } else {
            // Reached only when both checks pass, so getMileage can rely on the text or the hint
            // being parseable.
            Intent returnIntent = new Intent();
            returnIntent.putExtra(FUEL_LOG, getFuelData());
            returnIntent.putExtra(MILEAGE_VALUE, getMileage());
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private boolean isMileageValid() {
        try {

            // Empty or non-numeric text falls back to the hint. If the hint is absent or not a
            // number, the catch returns false.
            Integer.parseInt(
                mMileage.getText().toString()
            );

        } catch (Exception e) {

            try {

                Integer.parseInt(
                    mMileage.getHint().toString()
                );

            } catch (Exception e1) {
                return false;
            }
        }

        return true;
    }

    private Date getDate() {

        // A fresh Calendar keeps the current time of day; only the year, month and day come from
        // the picker.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mSelectedDate.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, mSelectedDate.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, mSelectedDate.get(Calendar.DAY_OF_MONTH));

        return calendar.getTime();
    }

    private FuelLogModel getFuelData() {

        FuelLogModel fuelLog = new FuelLogModel(mProductInstanceId);

        fuelLog.setCreated(getDate());
        // The fuel type is stored as the spinner position, so its meaning follows the order of
        // R.array.fuel_type.
        fuelLog.setFuelType(mFuelTypeSpinner.getSelectedItemPosition());
        fuelLog.setPricePerGallon(mPriceUnit.getNumber());
        fuelLog.setQuantity(mQuantity.getNumber());
        fuelLog.setTotal(mTotal.getNumber());

        return  fuelLog;
    }

    private boolean calculateValues() {

        float quantity = mQuantity.getNumber();
        float pricePerGallon = mPriceUnit.getNumber();
        float total = mTotal.getNumber();

        int fieldsFilled = 0;

        // Only positive values count as filled, and at least two of the three are needed.
        if (quantity > 0) { fieldsFilled++; }
        if (pricePerGallon > 0) { fieldsFilled++; }
        if (total > 0) { fieldsFilled++; }

        if (fieldsFilled < 2) return false;

        // With two fields filled, at most one of these lines fires. For example, quantity 0, price
        // 4 and total 40 give quantity 10, and then total 10 × 4 = 40.
        if (quantity == 0) { quantity = total/pricePerGallon; }
        if (pricePerGallon == 0) { pricePerGallon = total/quantity; }

        // The total is always recomputed, so when all three are filled the product wins: quantity
        // 10, price 4 and total 50 save a total of 40.
        total = quantity * pricePerGallon;

        // The values are written back because getFuelData reads them from the fields again. This
        // also shows the user exactly what is saved.
        mPriceUnit.setNumber(pricePerGallon);
        mQuantity.setNumber(quantity);
        mTotal.setNumber(total);

        return true;
    }

    private int getMileage() {

        int mileage;

        try {
            // Typed text wins over the hint. Only NumberFormatException is caught, so this method
            // relies on isMileageValid having passed first.
            mileage = Integer.parseInt(mMileage.getText().toString());
        } catch (NumberFormatException e) {
            mileage = Integer.parseInt(mMileage.getHint().toString());
        }

        return mileage;
    }


    @OnClick(R.id.date_text_view)
    void onSelectDate() {
        DatePickerDialog d = new DatePickerDialog(this, R.style.AppTheme_DialogTheme, this,
                mSelectedDate.get(Calendar.YEAR),
                mSelectedDate.get(Calendar.MONTH),
                mSelectedDate.get(Calendar.DAY_OF_MONTH));
        // Limits the choice to today or earlier.
        d.getDatePicker().setMaxDate(System.currentTimeMillis());
        d.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields change here; getDate later takes the time of day from the current
        // clock instead.
        mSelectedDate.set(Calendar.YEAR, year);
        mSelectedDate.set(Calendar.MONTH, monthOfYear);
        mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateDateAndTime();
    }

    private void updateDateAndTime() {

        // Update date
        DateFormat dateFormatter = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL);
        // The FULL style spells out the weekday and the month in the device locale.
        mDateTextView.setText(dateFormatter.format(mSelectedDate.getTime()));
    }

}
