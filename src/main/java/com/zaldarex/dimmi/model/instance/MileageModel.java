/*
 * Records one odometer value for a product instance, referenced by id only. value starts at 0 and
 * created at the moment of construction until the setters replace them.
 */
package com.zaldarex.dimmi.model.instance;

import com.zaldarex.dimmi.model.AbstractEntity;

import java.util.Date;

/**
 * One odometer reading of a product instance.
 */
public class MileageModel extends AbstractEntity {

    private int productInstanceId;
    private int value;
    private Date created;

    public MileageModel(int productInstanceId) {
        // Stamped now, so a reading rebuilt from storage keeps this time unless setCreated
        // replaces it.
        this.created = new Date();
        this.productInstanceId = productInstanceId;
    }

    public int getProductInstanceId() {
        return productInstanceId;
    }

    public void setProductInstanceId(int productInstanceId) {
        this.productInstanceId = productInstanceId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
