/*
 * Product entity holding its brand, title, description, image links and a map from each
 * variation's API id to that variation's description.
 */
package com.zaldarex.dimmi.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProductModel extends AbstractEntity implements Serializable {

    private BrandModel brand;
    private String title;
    private String description;
    private ImageLinks image;
    private Map<Integer, String> modelVariations;

    public ProductModel() {
        // Starting with an empty map lets addVariation work on a freshly built product.
        modelVariations = new HashMap<>();
    }

    public BrandModel getBrand() {
        return brand;
    }

    public void setBrand(BrandModel brand) {
        this.brand = brand;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ImageLinks getImage() {
        return image;
    }

    public void setImage(ImageLinks image) {
        this.image = image;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter this product.
     */
    public Map<Integer, String> getModelVariations() {
        return modelVariations;
    }

    /**
     * Because the map is keyed by apiId, adding the same id twice keeps only the later
     * description.
     */
    public void addVariation(int apiId, String description){
        this.modelVariations.put(apiId, description);
    }

    /**
     * This replaces the map entirely. Passing null makes later addVariation calls throw.
     */
    public void setModelVariations(Map<Integer, String> modelVariations) {
        this.modelVariations = modelVariations;
    }
}
