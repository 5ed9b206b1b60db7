/*
 * Scheduling request entity that links a service and a product instance with a suggested date, an
 * optional confirmed date, an observation and a status, which is one of four int constants.
 * isValid checks that the three fields needed to submit the request are present.
 * getFormattedStatus turns the status code into a localized label. compareTo orders requests by
 * suggested date, latest first, so sorting a list puts upcoming requests before older ones.
 */
package com.zaldarex.dimmi.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zaldarex.dimmi.R;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import java.util.Date;

public class ScheduleIntentModel extends AbstractEntity implements Comparable<Object>{

    private ServiceModel service;
    private Date suggestedDate;
    private Date confirmedDate;
    private ProductInstanceModel productInstance;
    private String observation;
    /**
     * Defaults to 0, which is WAITING, so a new request starts as waiting unless setStatus changes
     * it.
     */
    private int status;

    public static final int WAITING = 0;
    public static final int CONFIRMED = 1;
    public static final int CANCELLED = 2;
    public static final int REOPENED = 3;

    public ScheduleIntentModel() {
    }

    /**
     * confirmedDate is left null and status keeps its WAITING default.
     */
    public ScheduleIntentModel(ServiceModel service, Date suggestedDate,
                               ProductInstanceModel instanceModel, String observation) {
        this.service = service;
        this.suggestedDate = suggestedDate;
        this.productInstance = instanceModel;
        this.observation = observation;
    }

    public ServiceModel getService() {
        return service;
    }

    public void setService(ServiceModel service) {
        this.service = service;
    }

    public Date getSuggestedDate() {
        return suggestedDate;
    }

    public void setSuggestedDate(Date suggestedDate) {
        this.suggestedDate = suggestedDate;
    }

    public Date getConfirmedDate() {
        return confirmedDate;
    }

    public void setConfirmedDate(Date confirmedDate) {
        this.confirmedDate = confirmedDate;
    }

    public ProductInstanceModel getProductInstance() {
        return productInstance;
    }

    public void setProductInstance(ProductInstanceModel productInstance) {
        this.productInstance = productInstance;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Neither confirmedDate nor observation is required for validity.
     */
    public boolean isValid(){
        return service != null &&
                suggestedDate != null &&
                productInstance != null;
    }

    public String getFormattedStatus(Context context){
        switch (status){
            case WAITING: return context.getString(R.string.waiting_status);
            case CONFIRMED: return context.getString(R.string.confirmed_status);
            case CANCELLED: return context.getString(R.string.cancelled_status);
            case REOPENED: return context.getString(R.string.reopened_status);
            // Any code outside the four constants yields null, so callers must handle a missing
            // label.
            default: return null;
        }
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Comparing with any other type throws ClassCastException, and a null suggested date on
        // either side throws NullPointerException.
        ScheduleIntentModel sAnother = (ScheduleIntentModel) another;
        // For example, if this date is later, Date.compareTo returns 1, which becomes -1, so this
        // request sorts ahead of the earlier one.
        return suggestedDate.compareTo(sAnother.getSuggestedDate()) * -1; // * -1 because ordering from future to past
    }
}
