package com.zaldarex.dimmi.model.instance;

/**
 * One water level check of a product instance, taken at a mileage.
 */
public class WaterLevelModel extends LevelModel {

    public WaterLevelModel(int productInstanceId) {
        super(productInstanceId);
    }
}
