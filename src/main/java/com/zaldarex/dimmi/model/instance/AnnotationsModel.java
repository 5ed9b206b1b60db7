/*
 * Holds the latest reading of each kind recorded for one product instance: fuel log, mileage, oil
 * level, water level and tire pressure. Each update or log call replaces the single stored value,
 * so no history is kept here. Every getter returns null until its matching update has been called.
 */
package com.zaldarex.dimmi.model.instance;

import com.zaldarex.dimmi.dashboard.annotations.TirePressureModel;

import java.io.Serializable;

public class AnnotationsModel implements Serializable {

    private FuelLogModel currentFuel;
    private MileageModel lastMileage;
    private OilLevelModel currentOilLevel;
    private WaterLevelModel currentWaterLevel;
    private TirePressureModel tirePressure;

    /**
     * Stays 0 until setInstanceApiId is called, so a fresh object carries no server id.
     */
    private int instanceApiId;


    /**
     * Returns the value last passed to updateMileage, which is stored in lastMileage.
     */
    public MileageModel getCurrentMileage() {
        return lastMileage;
    }

    public void updateMileage(MileageModel mileage) {
        lastMileage = mileage;
    }

    public OilLevelModel getCurrentOilLevel() {
        return currentOilLevel;
    }

    public void updateOilLevel(OilLevelModel oilLevel) {
        currentOilLevel = oilLevel;
    }

    public WaterLevelModel getCurrentWaterLevel() {
        return currentWaterLevel;
    }

    public void updateWaterLevel(WaterLevelModel waterLevel) {
        currentWaterLevel = waterLevel;
    }

    public void updateTirePressure(TirePressureModel tirePressure) {
        this.tirePressure = tirePressure;
    }

    public TirePressureModel getTirePressure() {
        return tirePressure;
    }

    public void logFuel(FuelLogModel fuelLog) {
        this.currentFuel = fuelLog;
    }

    public FuelLogModel getCurrentFuelLog() {
        return currentFuel;
    }

    public int getInstanceApiId() {
        return instanceApiId;
    }

    public void setInstanceApiId(int instanceApiId) {
        this.instanceApiId = instanceApiId;
    }
}
