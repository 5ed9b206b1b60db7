/*
 * Holds one level reading for the oil and water subclasses. It is linked to a product instance by
 * id and to a mileage reading by mileageId, which stays 0 until set.
 */
package com.zaldarex.dimmi.model.instance;

import com.zaldarex.dimmi.model.AbstractEntity;

import java.util.Date;

/**
 * One fluid level check of a product instance, taken at a mileage.
 */
public abstract class LevelModel extends AbstractEntity {

    /**
     * Only the instance's id is stored, not the instance itself.
     */
    private int productInstanceId;
    private int mileageId;
    private int level;
    private Date created;

    protected LevelModel(int productInstanceId) {
        // created defaults to construction time; setCreated can replace it with a stored date.
        this.created = new Date();
        this.productInstanceId = productInstanceId;
    }

    public int getProductInstanceId() {
        return productInstanceId;
    }

    public void setProductInstanceId(int productInstanceId) {
        this.productInstanceId = productInstanceId;
    }

    public int getMileageId() {
        return mileageId;
    }

    public void setMileageId(int mileageId) {
        this.mileageId = mileageId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
