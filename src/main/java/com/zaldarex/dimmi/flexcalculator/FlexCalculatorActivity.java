/*
 * Screen that compares gasoline and ethanol prices as the user types. Both price fields start at
 * zero and get a text watcher. Any edit sends both current values to a FlexCalculatorPresenter,
 * which calls back one of the FlexCalculatorView methods. Those methods only set texts and switch
 * which of two containers, best choice or equivalent price, is visible, so at most one shows at a
 * time.
 */
package com.zaldarex.dimmi.flexcalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.system.customcontrols.OnChangeTextWatcher;
import com.zaldarex.dimmi.system.customcontrols.ValueEditText;

public class FlexCalculatorActivity extends AppCompatActivity implements FlexCalculatorView {
    /**
     * Created in onCreate and kept for the activity's life; every watcher forwards to it.
     */
    private FlexCalculatorPresenter mFlexCalculatorPresenter;

    // region Bound Views
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.gasoline_price_edit_text)
    ValueEditText mGasolinePriceEditText;

    /**
     * These fields are package-private rather than private because
     * FlexCalculatorActivity_ViewBinding in the same package assigns them; the suppression stops
     * the inspection from asking to narrow them.
     */
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.ethanol_price_edit_text)
    ValueEditText mEthanolPriceEditText;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.equivalent_price_container)
    View mEquivalentPriceContainer;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.best_choice_container)
    View mBestChoiceContainer;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.fuel_type_text_view)
    TextView mFuelTypeTextView;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.equivalent_fuel_type_text_view)
    TextView mEquivalentFuelTypeTextView;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.equivalent_fuel_price_text_view)
    TextView mEquivalentFuelPriceTextView;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.equivalent_other_fuel_type_text_view)
    TextView mEquivalentOtherFuelTypeTextView;
    // endregion Bound Views

    // region onCreate()
    // ----------------------------------------------------------------------------------
    // onCreate()
    // ----------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flex_calculator);

        // Must follow setContentView, since the binding looks the views up in the window's decor
        // view and fails on any that are not yet inflated.
        ButterKnife.bind(this);

        // The presenter must exist before the watchers are attached, because the first keystroke
        // calls it.
        mFlexCalculatorPresenter = new FlexCalculatorPresenter(this);

        // The fields are zeroed before the watchers are added, so these calls do not reach the
        // presenter, and both containers keep their layout visibility until the first edit.
        mGasolinePriceEditText.setNumber(0.0f);
        mEthanolPriceEditText.setNumber(0.0f);

        bindValueToEditText(mGasolinePriceEditText);
        bindValueToEditText(mEthanolPriceEditText);
    }
    // endregion onCreate()

    // region bindValueToEditText()
    // ----------------------------------------------------------------------------------
    // bindValueToEditText()
    //      Binds an edit text's value to the view, so it automatically updates the results,
    //      when a value is entered.
    // ----------------------------------------------------------------------------------
    private void bindValueToEditText(ValueEditText valueEditText) {
        // There is one watcher per field, but each reads both fields, so the presenter always
        // receives the full pair no matter which one changed.
        valueEditText.addTextChangedListener(new OnChangeTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double gasolinePrice = mGasolinePriceEditText.getNumber();
                double ethanolPrice  = mEthanolPriceEditText.getNumber();

                mFlexCalculatorPresenter.onValuesChanged(gasolinePrice, ethanolPrice);
            }
        });
    }
    // endregion bindValueToEditText()

    // region Implements FlexCalculatorView
    // ----------------------------------------------------------------------------------
    // region presentBestChoice()
    @Override
    public void presentBestChoice(String bestChoice) {
        mFuelTypeTextView.setText(bestChoice);

        // Shows only the best-choice container and hides the equivalent one.
        mBestChoiceContainer.setVisibility(View.VISIBLE);
        mEquivalentPriceContainer.setVisibility(View.INVISIBLE);
    }
    // endregion presentBestChoice()

    // region presentEquivalentPrice()
    @Override
    public void presentEquivalentPrice(String fuelType, String equivalentFuelType, String equivalentPrice) {
        mEquivalentFuelTypeTextView.setText(fuelType);
        mEquivalentFuelPriceTextView.setText(equivalentPrice);
        // equivalentFuelType is inserted into the equivalent_fuel_message_part4 format string to
        // complete the message.
        mEquivalentOtherFuelTypeTextView.setText(
                getString(
                        R.string.equivalent_fuel_message_part4,
                        equivalentFuelType));

        mBestChoiceContainer.setVisibility(View.INVISIBLE);
        mEquivalentPriceContainer.setVisibility(View.VISIBLE);
    }
    // endregion presentEquivalentPrice()

    // region presentNone()
    @Override
    public void presentNone() {
        // Used when neither entered price is positive; hides both result containers.
        mBestChoiceContainer.setVisibility(View.INVISIBLE);
        mEquivalentPriceContainer.setVisibility(View.INVISIBLE);
    }
    // endregion presentNone()
    // ----------------------------------------------------------------------------------
    // endregion Implements FlexCalculatorView
}
