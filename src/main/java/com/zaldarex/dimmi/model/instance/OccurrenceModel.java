/*
 * Describes one reported issue for a product instance, with its Firebase id, status, title,
 * description, creation time and last-message time. Every setter returns the same object, so a
 * model can be filled in one chained expression.
 */
package com.zaldarex.dimmi.model.instance;

import com.zaldarex.dimmi.model.AbstractEntity;

import java.io.Serializable;
import java.util.Date;

public class OccurrenceModel extends AbstractEntity implements Serializable {

    private String firebaseId;
    /**
     * Status is a boxed Integer, so it can be null when no status has been set, unlike a primitive
     * int.
     */
    private Integer status;
    private String title;
    private String description;
    private Date created;
    private Date lastMessage;


    /**
     * The product instance this occurrence belongs to, held as a direct object reference rather
     * than an id.
     */
    private ProductInstanceModel productInstanceModel;

    public String getFirebaseId() {
        return firebaseId;
    }

    /**
     * Returns this so calls can be chained, for example new
     * OccurrenceModel().setFirebaseId(id).setTitle(t).setStatus(s).
     */
    public OccurrenceModel setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
        return this;
    }


    public Integer getStatus() {
        return status;
    }

    public OccurrenceModel setStatus(Integer status) {
        this.status = status;
        return this;
    }


    public String getTitle() {
        return title;
    }

    public OccurrenceModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public OccurrenceModel setDescription(String description) {
        this.description = description;
        return this;
    }


    public ProductInstanceModel getProductInstanceModel() {
        return productInstanceModel;
    }

    public OccurrenceModel setProductInstanceModel(ProductInstanceModel productInstanceModel) {
        this.productInstanceModel = productInstanceModel;
        return this;
    }

    public Date getCreated() {
        return created;
    }

    public OccurrenceModel setCreated(Date created) {
        this.created = created;
        return this;
    }

    public Date getLastMessage() {
        return lastMessage;
    }

    public OccurrenceModel setLastMessage(Date lastMessage) {
        this.lastMessage = lastMessage;
        return this;
    }
}
