/*
 * Holds one oil-change record for the list and add screens. It carries the id of its mileage
 * reading, the nextChangeIn value, the creation date and the owning product instance id, on top of
 * what AbstractEntity provides. The list screen reads these models from AnnotationsDAO, deletes
 * them locally and sends them to the server's delete log.
 */
package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import com.zaldarex.dimmi.model.AbstractEntity;

import java.util.Date;

public class OilChangeModel extends AbstractEntity {

    private int mileageId;
    private int nextChangeIn;
    private Date created;
    private int productInstanceId;

    public int getMileageId() {
        return mileageId;
    }

    public void setMileageId(int mileageId) {
        this.mileageId = mileageId;
    }

    public int getNextChangeIn() {
        return nextChangeIn;
    }

    public void setNextChangeIn(int nextChangeIn) {
        this.nextChangeIn = nextChangeIn;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setProductInstanceId(int productInstanceId) {
        this.productInstanceId = productInstanceId;
    }

    public int getProductInstanceId() {
        return productInstanceId;
    }

}
