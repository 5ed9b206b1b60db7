/*
 * Holds the two entered prices and derives from them each fuel's break-even price. Callers set
 * both prices, call calculate, and then read the results. The derived fields keep their last
 * values until calculate runs again.
 */
package com.zaldarex.dimmi.flexcalculator;

public class FlexCalculatorModel {
    private double mEquivalentEthanolPrice;
    private double mEquivalentGasolinePrice;

    private double mGasolinePrice;
    private double mEthanolPrice;

    /**
     * Ethanol pays off only up to 70% of the gasoline price: gasoline at 5.00 gives an equivalent
     * ethanol price of 3.50, and ethanol at 3.50 gives an equivalent gasoline price of 5.00.
     */
    private static final double RELATION_FACTOR = 0.7;

    // region setEthanolPrice()
    public void setEthanolPrice(double ethanolPrice) {
        mEthanolPrice = ethanolPrice;
    }
    // endregion setEthanolPrice()

    // region setGasolinePrice()
    public void setGasolinePrice(double gasolinePrice) {
        mGasolinePrice = gasolinePrice;
    }
    // endregion setGasolinePrice()

    // region calculate()
    public void calculate() {
        mEquivalentEthanolPrice  = mGasolinePrice * RELATION_FACTOR;
        mEquivalentGasolinePrice = mEthanolPrice / RELATION_FACTOR;
    }
    // endregion calculate()

    // region areBothValuesFilledIn()
    public boolean areBothValuesFilledIn() {
        // Checks the derived prices, not the inputs, so it is only meaningful after calculate; a
        // price of zero or less counts as not filled in.
        return (mEquivalentEthanolPrice > 0.0) && (mEquivalentGasolinePrice > 0.0);
    }
    // endregion areBothValuesFilledIn()

    // region getBestChoice()
    public FuelType getBestChoice() {
        // Ethanol at 3.60 against gasoline at 5.00 exceeds 3.50, so gasoline wins; at exactly 3.50
        // the answer is ethanol.
        return mEthanolPrice > mEquivalentEthanolPrice ? FuelType.GASOLINE : FuelType.ETHANOL;
    }
    // endregion getBestChoice()

    // region getOtherFuel()
    public static FuelType getOtherFuel(FuelType fuelType) {
        return fuelType == FuelType.ETHANOL ? FuelType.GASOLINE : FuelType.ETHANOL;
    }
    // endregion getOtherFuel()

    // region getEquivalentEthanolPrice()
    public double getEquivalentEthanolPrice() {
        return mEquivalentEthanolPrice;
    }
    // endregion getEquivalentEthanolPrice()

    // region getEquivalentGasolinePrice()
    public double getEquivalentGasolinePrice() {
        return mEquivalentGasolinePrice;
    }
    // endregion getEquivalentGasolinePrice()

    // region Enumeration
    // ----------------------------------------------------------------------------------
    public enum FuelType {
        GASOLINE,
        ETHANOL
    }
    // ----------------------------------------------------------------------------------
    // endregion Enumeration
}
