/*
 * The screen side of the flex calculator: the presenter calls exactly one of these per change, to
 * show a best choice, an equivalent price, or nothing.
 */
package com.zaldarex.dimmi.flexcalculator;

import com.zaldarex.dimmi.system.DimmiView;

public interface FlexCalculatorView extends DimmiView {
    void presentBestChoice(String bestChoice);

    void presentEquivalentPrice(String formattedType,
                                String formattedEquivalentFuelType,
                                String formattedEquivalentValue);

    void presentNone();
}
