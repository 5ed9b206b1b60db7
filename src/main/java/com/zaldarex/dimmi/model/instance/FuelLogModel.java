/*
 * Records one fuel purchase for a product instance, linked to a mileage record by id. The creation
 * date defaults to the moment of construction. The fuel type is stored as an int code that also
 * serves as an index into the localized fuel_type string array.
 */
package com.zaldarex.dimmi.model.instance;

import android.content.Context;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.AbstractEntity;

import java.util.Date;

public class FuelLogModel extends AbstractEntity {

    /**
     * These codes run 0 to 3 with no gaps because getFormattedFuelType uses fuelType directly as
     * an array index.
     */
    public static final int FUEL_TYPE_GASOLINE = 0;
    public static final int FUEL_TYPE_ETHANOL = 1;
    public static final int FUEL_TYPE_DIESEL = 2;
    public static final int FUEL_TYPE_CNG = 3;

    private int productInstanceId;
    private int mileageId;
    private float quantity;
    private float pricePerGallon;
    /**
     * Kept as given: nothing in this class works out the total from quantity and pricePerGallon.
     */
    private float total;
    private Date created;
    private int fuelType;


    /**
     * The creation date is set to the current time here; use setCreated to record an earlier
     * purchase.
     */
    public FuelLogModel(int productInstanceId) {
        this.created = new Date();
        this.productInstanceId = productInstanceId;
    }

    public int getMileageId() {
        return mileageId;
    }

    public void setMileageId(int mileageId) {
        this.mileageId = mileageId;
    }

    public int getProductInstanceId() {
        return productInstanceId;
    }

    public void setProductInstanceId(int productInstanceId) {
        this.productInstanceId = productInstanceId;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getPricePerGallon() {
        return pricePerGallon;
    }

    public void setPricePerGallon(float pricePerGallon) {
        this.pricePerGallon = pricePerGallon;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public int getFuelType() {
        return fuelType;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Indexes the fuel_type resource array by fuelType, so FUEL_TYPE_DIESEL (2) returns the third
     * entry. A code outside the array's length makes the lookup throw.
     */
    public String getFormattedFuelType(Context context) {
        String[] formattedItems = context.getResources().getStringArray(R.array.fuel_type);
        return formattedItems[fuelType];
    }
}
