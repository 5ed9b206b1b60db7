/*
 * Tire pressure log entry tied to a product instance by its local id. The check flag starts false
 * and is transient, so Java serialization and, by default, Gson skip it; only calling check() on
 * this instance makes the upload send it.
 */
package com.zaldarex.dimmi.dashboard.annotations;

import com.zaldarex.dimmi.model.AbstractEntity;

import java.util.Date;

public class TirePressureModel extends AbstractEntity {

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public int getProductInstanceId() {
        return productInstanceId;
    }

    public void setProductInstanceId(int productInstanceId) {
        this.productInstanceId = productInstanceId;
    }

    private int productInstanceId;
    private Date created;

    private transient boolean mJustChecked = false;

    public void check() {
        mJustChecked = true;
    }

    public boolean justChecked() {
        return mJustChecked;
    }
}
