/*
 * Describes one car: the product it is, with plate, year, colour index, variation api id, VIN and
 * annotations. Identity follows local storage: two instances are equal only when both are saved
 * locally and share a local id, and hashCode returns that id then, else the identity hash. An
 * unsaved car equals only itself, and its hash changes once isSavedLocally turns true, so it
 * should not be a hash key across a save.
 */
package com.zaldarex.dimmi.model.instance;

import com.zaldarex.dimmi.model.AbstractEntity;
import com.zaldarex.dimmi.model.ProductModel;

/**
 * A customer's car: one product (model) with its own plate, year, colour and variation.
 */
public class ProductInstanceModel extends AbstractEntity {

    private ProductModel product;
    private String plate;
    private String year;
    /**
     * Index into the spinner_colors array.
     */
    private int color;
    private int variationApiId;
    private String vin;
    private AnnotationsModel annotations;

    public ProductInstanceModel() {
    }

    public ProductInstanceModel(ProductModel product) {
        this.product = product;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getVariationApiId() {
        return variationApiId;
    }

    public void setVariationApiId(int variationApiId) {
        this.variationApiId = variationApiId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public AnnotationsModel getAnnotations() {
        return annotations;
    }

    public void setAnnotations(AnnotationsModel annotations) {
        this.annotations = annotations;
    }

    /**
     * Two instances are the same car when they are the same stored row.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ProductInstanceModel))
            return false;
        ProductInstanceModel car = (ProductInstanceModel) other;
        // Example: two unsaved objects with identical plate and product are unequal, and an
        // unsaved car never equals a saved one holding the same data.
        return isSavedLocally() && car.isSavedLocally() && getLocalId() == car.getLocalId();
    }

    @Override
    public int hashCode() {
        // Returning the local id itself keeps equal saved cars in the same hash bucket, as equals
        // requires.
        return isSavedLocally() ? getLocalId() : System.identityHashCode(this);
    }
}
