/*
 * Screen for adding a new customer car or editing an existing one. An EXTRA_CUSTOMER_CAR instance
 * in the intent selects update mode; otherwise EXTRA_CAR_MODEL supplies the model to insert.
 * onCreate fills the spinners and, when updating, copies the stored car into them. Save validates,
 * copies the fields into the ProductInstanceModel and sends a Retrofit insert or update handled by
 * this activity. Success stores the server id, persists the car, selects it for the user, records
 * any mileage and opens the dashboard.
 */
package com.zaldarex.dimmi.carselection;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnItemSelected;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dashboard.DashboardActivity;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.system.mask.BrazilianLicensePlateFocusListener;
import com.zaldarex.dimmi.utility.BaseActivity;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.zaldarex.dimmi.utility.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CarDetailsActivity extends BaseActivity implements Callback<ProductInstanceResultApi> {

    /**
     * Read only in insert mode; in update mode the existing car's product replaces it.
     */
    public static final String EXTRA_CAR_MODEL = "extra_car";
    @BindView(R.id.license_plate_edit_text)
    EditText mLicensePlate;
    @BindView(R.id.mileage_edit_text)
    EditText mMileage;
    /**
     * INSERT or UPDATE, fixed in onCreate and then used to pick the visible fields, the required
     * fields and which request save sends.
     */
    @SaveStrategy
    private int mSaveStrategy;
    @BindView(R.id.license_plate_text_input_layout)
    TextInputLayout mLicensePlateLayout;
    @BindView(R.id.no_license_plate_checkbox)
    CheckBox mNoLicensePlate;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    /**
     * Null until onCreateOptionsMenu runs, which setLoading checks for.
     */
    MenuItem mMenuSave;
    private static final int INSERT = 0;
    private static final int UPDATE = 1;
    @BindView(R.id.layout)
    View mLayout;
    @BindView(R.id.mileage_text_input_layout)
    TextInputLayout mMileageLayout;
    @BindView(R.id.vin_text_edit)
    EditText mVin;
    @BindView(R.id.vin_text_input_layout)
    TextInputLayout mVinLayout;

    private ArrayAdapter<String> mVariationAdapter;
    /**
     * Maps spinner position to variation API id; mVariationIdToPosition below is its inverse, and
     * both are filled in getVariationsAdapter.
     */
    private Map<Integer, Integer> mVariationPositionToId;
    private Map<Integer, Integer> mVariationIdToPosition;
    @BindView(R.id.variation_spinner)
    Spinner mVariation;
    /**
     * Variation API id currently chosen, or -1 when the model has no variations.
     */
    private int mSelectedVariation;
    @BindView(R.id.color_spinner)
    Spinner mColor;
    @BindView(R.id.year_model_spinner)
    Spinner mYearModel;
    private ArrayAdapter<CharSequence> mColorAdapter;
    private ArrayAdapter<String> mYearModelAdapter;

    public static final String EXTRA_CUSTOMER_CAR = "extra_customer_car";
    private ProductInstanceModel mCustomerCar;
    public static final String LOG_TAG = CarDetailsActivity.class.getSimpleName();

    private ProductModel mCarModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_details);

        ButterKnife.bind(this);

        mCustomerCar = (ProductInstanceModel) getIntent().getSerializableExtra(EXTRA_CUSTOMER_CAR);

        if (mCustomerCar == null) {
            mSaveStrategy = INSERT;
        } else {
            mSaveStrategy = UPDATE;
        }

        mCarModel = (ProductModel) getIntent().getSerializableExtra(EXTRA_CAR_MODEL);
        // In insert mode a missing EXTRA_CAR_MODEL leaves this null while getVariationsAdapter
        // needs it, so that extra is required for inserts.
        mCarModel = mSaveStrategy == UPDATE ? mCustomerCar.getProduct() : mCarModel;

        // Must run before makeInputDataFromCustomerCar, which looks up positions in the year
        // adapter and the variation maps built here.
        prepareViewContents();
        makeInputDataFromCustomerCar();

        setLoading(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The event still falls through to the superclass, whose return value is passed back.
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_car_details, menu);

        // Assumes save is the first item in menu_car_details; setLoading toggles it through this
        // reference.
        mMenuSave = menu.getItem(0);

        return true;
    }

    @OnItemSelected(R.id.variation_spinner)
    void onVariationSelected(int position) {
        // Also called directly from makeInputDataFromCustomerCar, so the id is set even before the
        // spinner reports a selection.
        mSelectedVariation = mVariationPositionToId.get(position);
    }

    @OnCheckedChanged(R.id.no_license_plate_checkbox)
    void onCheckedChanged(boolean isChecked) {
        // Clears the text in both directions, so ticking and then unticking the box leaves an
        // empty plate to retype.
        mLicensePlate.setText("");
        mLicensePlate.setEnabled(!isChecked);
    }

    /**
     * Disables the inputs and the save item while a request is pending; the invalid-input branch
     * of save and both callbacks turn them back on.
     */
    private void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        if (mMenuSave != null) {
            mMenuSave.setEnabled(!isLoading);
        }

        mLicensePlateLayout.setEnabled(!isLoading);
        mMileageLayout.setEnabled(!isLoading);
        mVinLayout.setEnabled(!isLoading);

        mColor.setEnabled(!isLoading);
        mYearModel.setEnabled(!isLoading);
        mVariation.setEnabled(!isLoading);
    }

    /**
     * Order matters: isDataValid may reformat the plate text, and makeCustomerCarFromInputData
     * must read that text before the request map is built from mCustomerCar.
     */
    void save() {
        setLoading(true);

        if (!isDataValid()) {
            setLoading(false);
            return;
        }

        makeCustomerCarFromInputData(mCarModel);

        Retrofit retrofit = FakeInjector.provideRetrofit(this);
        CustomerCarService api = retrofit.create(CustomerCarService.class);

        Map<String, String> data = new HashMap<String, String>();
        data.put(CustomerCarService.Contract.DEVICE_ID, Utility.getDeviceId(this));
        // mCustomerCar is non-null here because makeCustomerCarFromInputData creates it in insert
        // mode.
        data.put(CustomerCarService.Contract.PRODUCT_ID, Integer.toString(mCustomerCar.getProduct().getApiId()));
        data.put(CustomerCarService.Contract.YEAR_MODEL, mCustomerCar.getYear());
        data.put(CustomerCarService.Contract.COLOR, Integer.toString(mCustomerCar.getColor()));
        data.put(CustomerCarService.Contract.LICENSE_PLATE, mCustomerCar.getPlate());
        if (mCustomerCar.getVin() != null && !mCustomerCar.getVin().isEmpty()) {
            data.put(CustomerCarService.Contract.VIN, mCustomerCar.getVin());
        }

        // A variation is sent only when the model has any; otherwise mSelectedVariation is -1 and
        // the field is left out.
        if (mSelectedVariation >= 0) {
            data.put(CustomerCarService.Contract.PRODUCT_VARIATION_ID, Integer.toString(mCustomerCar.getVariationApiId()));
        }

        if (mSaveStrategy == UPDATE) {
            int customerCarId = mCustomerCar.getApiId();
            // Update sends no mileage because the mileage field is hidden in this mode.
            api.update(customerCarId, data).enqueue(this);

        } else { // Must be INSERT.
            data.put(CustomerCarService.Contract.MILEAGE, mMileage.getText().toString());
            api.insert(data).enqueue(this);
        }
    }

    @Override
    public void onResponse(Call<ProductInstanceResultApi> call, Response<ProductInstanceResultApi> response) {
        setLoading(false);

        // A non-null error body means a non-2xx HTTP reply; its status text is shown and nothing
        // is stored.
        if (response.errorBody() != null) {
            Snackbar.make(mLayout, response.message(), Snackbar.LENGTH_LONG).show();
        } else {
            // Any status other than fail, including an unknown one, takes the success path below.
            if (response.body().fail()) {
                Snackbar.make(mLayout, response.body().getMessage(), Snackbar.LENGTH_LONG).show();

            } else {

                CustomerCarDAO customerCarDAO = new CustomerCarDAO(this);
                // The server id from the reply is set before the local persist, so the saved row
                // carries it.
                mCustomerCar.setApiId(response.body().getContent().getProductInstanceId());
                // persist returns the instance to keep using. If isSavedLocally is false, the rest
                // is skipped and the screen stays open.
                mCustomerCar = customerCarDAO.persist(mCustomerCar);

                if (mCustomerCar.isSavedLocally()) {
                    UserDAO userDAO = new UserDAO(this);

                    UserModel user = userDAO.findUser();
                    user.setSelectedInstance(mCustomerCar);
                    userDAO.persist(user);

                    // In update mode the hidden mileage field stays empty, so only inserts record
                    // an initial mileage.
                    if (mMileage.getText().length() > 0) {
                        MileageModel mileageModel = new MileageModel(mCustomerCar.getLocalId());
                        // Integer.valueOf throws NumberFormatException for text that is not a
                        // plain int, such as a value above 2147483647.
                        mileageModel.setValue(Integer.valueOf(mMileage.getText().toString()));
                        mileageModel.setCreated(new Date());
                        mileageModel.setApiId(response.body().getContent().getMileageId());

                        AnnotationsDAO annotationsDAO = new AnnotationsDAO(this);
                        annotationsDAO.persistMileage(mileageModel);
                    }

                    Intent intent = new Intent(this, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole current task, so back does not
                    // return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onFailure(Call<ProductInstanceResultApi> call, Throwable t) {
        // Any transport or conversion failure shows the no-connection message; the form keeps its
        // input, so save can be retried.
        setLoading(false);
        Snackbar.make(mLayout, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
    }

    private void prepareViewContents() {
        mColorAdapter = getColorAdapter();
        mYearModelAdapter = getYearModelAdapter();
        mVariationAdapter = getVariationsAdapter();

        mColor.setAdapter(mColorAdapter);
        mYearModel.setAdapter(mYearModelAdapter);
        // Hidden when the model has no variations, in which case mSelectedVariation is -1.
        mVariation.setVisibility(mVariationAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        mVariation.setAdapter(mVariationAdapter);

        mLicensePlate.setOnFocusChangeListener(new BrazilianLicensePlateFocusListener());

        mNoLicensePlate.setChecked(false);

        // Initial mileage and the no-plate option apply only when inserting.
        mMileage.setVisibility(mSaveStrategy == UPDATE ? View.GONE : View.VISIBLE);
        mNoLicensePlate.setVisibility(mSaveStrategy == UPDATE ? View.GONE : View.VISIBLE);
    }

    private ArrayAdapter<CharSequence> getColorAdapter() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_colors,
                android.R.layout.simple_spinner_dropdown_item);

        // Color is stored as the position in spinner_colors, so reordering that array changes what
        // saved positions select here.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private ArrayAdapter<String> getYearModelAdapter() {
        // Get current date by calendar.
        Calendar calendar = Calendar.getInstance();
        int oldestYearModel = 1960;
        int newestYearModel = calendar.get(Calendar.YEAR);
        List<String> listYearModel = new ArrayList<String>();

        // Newest first, two entries per year: for current year N the list starts N/N+1, N/N, N-1/N
        // and ends 1960/1961, 1960/1960.
        for (int index = newestYearModel; index >= oldestYearModel; index--) {
            listYearModel.add(String.format("%s/%s", index, index + 1));
            listYearModel.add(String.format("%s/%s", index, index));
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listYearModel);
    }

    public ArrayAdapter<String> getVariationsAdapter() {
        // Labels and both maps follow the model's map iteration order; entries 12 Sport then 15
        // Lux give positions 0→12 and 1→15, and a default mSelectedVariation of 12.
        List<String> variations = new ArrayList<>(mCarModel.getModelVariations().size());
        mVariationPositionToId = new HashMap<>(mCarModel.getModelVariations().size());
        mVariationIdToPosition = new HashMap<>(mCarModel.getModelVariations().size());
        int i = 0;

        for (Map.Entry<Integer, String> variation : mCarModel.getModelVariations().entrySet()) {
            variations.add(i, variation.getValue());
            mVariationPositionToId.put(i, variation.getKey());
            mVariationIdToPosition.put(variation.getKey(), i);
            i++;
        }

        mSelectedVariation = mVariationPositionToId.size() > 0 ? mVariationPositionToId.get(0) : -1;
        return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, variations);
    }

    private boolean isDataValid() {
        // All checks run without returning early, so every invalid field shows its error at once.
        boolean dataIsValid = true;

        /**
         * Validates license plate text field.
         * First checks that it is not empty or digits only, then that it has at least 7 characters,
         * unless the no license plate box is checked.
         */
        boolean licensePlateHasNoLetters = TextUtils.isDigitsOnly(mLicensePlate.getText());
        String licensePlateText = mLicensePlate.getText().toString();
        // TextUtils.isDigitsOnly is true for empty text, which is how an empty plate reaches this
        // first branch.
        if (licensePlateHasNoLetters && !mNoLicensePlate.isChecked()) {
            mLicensePlateLayout.setError(getString(R.string.text_vehicle_plate_empty));
            dataIsValid = false;
        } else if (!mNoLicensePlate.isChecked() && licensePlateText.length() < 7) {
            mLicensePlateLayout.setError(getString(R.string.plate_too_short));
            dataIsValid = false;
        } else {
            mLicensePlateLayout.setError("");
        }

        // Formats the license plate before sending it to the API.
        if (licensePlateText.length() == 7) {
            // A 7-character plate such as ABC1234 becomes ABC-1234; this runs even when validation
            // failed, and an 8-character text is left as is.
            mLicensePlate.setText(licensePlateText.substring(0, 3) + "-"
                    + licensePlateText.substring(3));
        }

        /**
         * Validates year model spinner.
         * Checks if it was correctly selected one item because there is no empty initial state.
         */
        boolean yearModelIsEmpty = TextUtils.isEmpty((String) mYearModel.getSelectedItem());
        // getSelectedItem is null when nothing is selected, which TextUtils.isEmpty also counts as
        // empty.
        if (yearModelIsEmpty) {
            Snackbar.make(mYearModel, getString(R.string.text_vehicle_year_model_empty),
                    Snackbar.LENGTH_LONG).show();
            dataIsValid = false;
        }

        if (mSaveStrategy == INSERT) {
            /**
             * Validates mileage text field.
             * Checks that it was filled out.
             */
            boolean mileageIsEmpty = TextUtils.isEmpty(mMileage.getText());
            if (mileageIsEmpty) {
                mMileageLayout.setError(getString(R.string.text_vehicle_km_empty));
                dataIsValid = false;
            } else {
                mMileageLayout.setError("");
            }
        }

        /**
         * Validates VIN, including it is not larger or nether smaller than 17 characters only when
         * there's data.
         */
        if (!TextUtils.isEmpty(mVin.getText()) && mVin.getText().length() != 17) {
            // An empty VIN passes; any length other than 17, such as 16, fails.
            mVinLayout.setError(getString(R.string.field_vin_error));
            dataIsValid = false;
        } else {
            mVinLayout.setError("");
        }

        return dataIsValid;
    }

    /**
     * In update mode this overwrites fields of the instance received in the intent instead of
     * creating a new one.
     */
    private void makeCustomerCarFromInputData(ProductModel carModel) {
        if (mCustomerCar == null) {
            mCustomerCar = new ProductInstanceModel(carModel);
        }

        mCustomerCar.setPlate(mLicensePlate.getText().toString());
        // Stores the year-model label itself, e.g. N/N+1, which makeInputDataFromCustomerCar later
        // finds again by exact text.
        mCustomerCar.setYear(mYearModel.getSelectedItem().toString());
        mCustomerCar.setColor(mColor.getSelectedItemPosition());
        mCustomerCar.setVariationApiId(mSelectedVariation);
        mCustomerCar.setVin(mVin.getText().toString());
    }

    private void makeInputDataFromCustomerCar() {
        if (mCustomerCar == null) return;

        int positionCustomerCarColor = mCustomerCar.getColor();
        int positionCustomerCarYearModel = mYearModelAdapter.getPosition(mCustomerCar.getYear());

        mColor.setSelection(positionCustomerCarColor);
        mYearModel.setSelection(positionCustomerCarYearModel);

        // A stored variation id of 0 or less counts as none and keeps the default selection.
        if (mCustomerCar.getVariationApiId() > 0) {
            int positionCustomerCarVariation = mVariationIdToPosition.get(mCustomerCar.getVariationApiId());
            mVariation.setSelection(positionCustomerCarVariation);
            onVariationSelected(positionCustomerCarVariation);
        }

        mLicensePlate.setText(mCustomerCar.getPlate());
        mVin.setText(mCustomerCar.getVin());
    }

    @Retention(value = RetentionPolicy.SOURCE)
    private @interface SaveStrategy {
    }

}
