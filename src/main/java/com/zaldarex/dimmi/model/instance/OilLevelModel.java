package com.zaldarex.dimmi.model.instance;

/**
 * One oil level check of a product instance, taken at a mileage.
 */
public class OilLevelModel extends LevelModel {

    public OilLevelModel(int productInstanceId) {
        super(productInstanceId);
    }
}
