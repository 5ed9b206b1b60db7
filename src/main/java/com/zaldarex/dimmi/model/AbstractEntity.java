/*
 * Base class for model entities that carry two ids, one assigned by the remote API and one by the
 * local database, where 0 means not yet assigned. Both getters throw InconsistentEntityException
 * while their id is still 0, so callers that are unsure should check isSavedRemotely or
 * isSavedLocally first.
 */
package com.zaldarex.dimmi.model;

import java.io.Serializable;

public abstract class AbstractEntity implements Serializable{

    private int apiId;
    private int localId;

    public int getApiId() {
        if (apiId == 0)
            throw new InconsistentEntityException(getClass().getName() + " must be sent to the api before using the ApiId");
        return apiId;
    }
    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public int getLocalId() {
        if (localId == 0)
            throw new InconsistentEntityException(getClass().getName() + " must be saved onto the database before using the LocalId");
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public boolean isSavedLocally(){
        return localId != 0;
    }

    public boolean isSavedRemotely(){
        return apiId != 0;
    }
}
