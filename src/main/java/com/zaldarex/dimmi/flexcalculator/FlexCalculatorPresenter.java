/*
 * Turns the two prices from the view into one of three screen states. On each change it loads both
 * prices into its own FlexCalculatorModel and recalculates. It then either names the cheaper fuel,
 * shows the break-even price for the fuel not yet entered, or clears the result. Fuel names come
 * from string resources and prices are formatted as currency.
 */
package com.zaldarex.dimmi.flexcalculator;

import com.zaldarex.dimmi.R;

import java.text.NumberFormat;

public class FlexCalculatorPresenter {
    // region Members
    // ----------------------------------------------------------------------------------
    private final FlexCalculatorView  mView;
    /**
     * Created here and owned only by this presenter; it keeps just the most recent pair of prices.
     */
    private final FlexCalculatorModel mModel;
    // endregion Members

    // region Constructors
    public FlexCalculatorPresenter(FlexCalculatorView view) {
        mView = view;

        mModel = new FlexCalculatorModel();
    }
    // endregion Constructors

    // region onValuesChanged()
    // ----------------------------------------------------------------------------------
    // onValuesChanged()
    //      Will be called by the view whenever one of the input values changes.
    // ----------------------------------------------------------------------------------
    public void onValuesChanged(double gasolinePrice, double ethanolPrice) {
        // Both setters must run before calculate, which reads both stored prices in one pass.
        mModel.setEthanolPrice(ethanolPrice);
        mModel.setGasolinePrice(gasolinePrice);

        mModel.calculate();

        presentCorrectResult();
    }
    // endregion onValuesChanged()

    // region getFuelName()
    private String getFuelName(FlexCalculatorModel.FuelType fuelType) {
        // Any value other than GASOLINE maps to the ethanol string; the view resolves the resource
        // to text.
        return mView.getString(
                fuelType == FlexCalculatorModel.FuelType.GASOLINE ?
                        R.string.gasoline :
                        R.string.ethanol);
    }
    // endregion getFuelName()

    // region presentCorrectResult()
    // ----------------------------------------------------------------------------------
    // presentCorrectResult()
    //      Will display the proper results: the best choice when both values are filled in,
    //      or the equivalent price of the other fuel type when only one value is filled in.
    // ----------------------------------------------------------------------------------
    private void presentCorrectResult() {
        double equivalentEthanolPrice  = mModel.getEquivalentEthanolPrice();
        double equivalentGasolinePrice = mModel.getEquivalentGasolinePrice();

        // Both derived prices are positive only when both entered prices are positive.
        if (mModel.areBothValuesFilledIn()) {
            mView.presentBestChoice(
                    getFuelName(mModel.getBestChoice()));
        } else {
            // A positive equivalent ethanol price means only gasoline was entered: gasoline at
            // 5.00 gives 3.50, shown as the matching ethanol price.
            if (equivalentEthanolPrice > 0.0) {
                //region If equivalent ethanol price
                // --------------------------------------------------------------------------
                String formattedEquivalentValue
                        = NumberFormat.getCurrencyInstance().format(
                                equivalentEthanolPrice);

                String formattedType =
                        getFuelName(
                                FlexCalculatorModel.FuelType.ETHANOL);

                String formattedOtherType =
                        getFuelName(
                                FlexCalculatorModel.getOtherFuel(FlexCalculatorModel.FuelType.ETHANOL));

                // The first argument names the fuel whose price was derived, the second names the
                // fuel the user entered.
                mView.presentEquivalentPrice(
                        formattedType,
                        formattedOtherType,
                        formattedEquivalentValue);
                // --------------------------------------------------------------------------
                //endregion If equivalent ethanol price
            } else if (equivalentGasolinePrice > 0.0) {
                //region If equivalent gasoline price
                // --------------------------------------------------------------------------
                String formattedEquivalentValue
                        = NumberFormat.getCurrencyInstance().format(
                                equivalentGasolinePrice);

                // Reached when only ethanol was entered: ethanol at 3.50 yields a matching
                // gasoline price of 5.00, formatted above.
                String formattedType =
                        getFuelName(
                                FlexCalculatorModel.FuelType.GASOLINE);

                String formattedOtherType =
                        getFuelName(
                                FlexCalculatorModel.getOtherFuel(FlexCalculatorModel.FuelType.GASOLINE));

                mView.presentEquivalentPrice(
                        formattedType,
                        formattedOtherType,
                        formattedEquivalentValue);
                // --------------------------------------------------------------------------
                //endregion If equivalent gasoline price
            } else {
                // Neither entered price is positive, as with the initial zeros.
                mView.presentNone();
            }
        }
    }
    // endregion presentCorrectResult()
}
