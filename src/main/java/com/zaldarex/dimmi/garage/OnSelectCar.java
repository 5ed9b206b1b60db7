/*
 * Carries the car chosen in the garage list from GarageAdapter to GarageActivity over EventBus;
 * the car may be null.
 */
package com.zaldarex.dimmi.garage;

import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

public class OnSelectCar {

    private final ProductInstanceModel mInstance;

    public OnSelectCar(ProductInstanceModel instance) {
        mInstance = instance;
    }

    public ProductInstanceModel get() {
        return mInstance;
    }
}
