/*
 * Holds a store's name, description, contact fields, address, brand and image links as plain
 * get/set properties with no checks, so every field stays null until it is set.
 */
package com.zaldarex.dimmi.dashboard;

import com.zaldarex.dimmi.model.AbstractEntity;
import com.zaldarex.dimmi.model.BrandModel;
import com.zaldarex.dimmi.model.ImageLinks;

/**
 * A dealer's store; its brand decides which car models the customer can pick.
 */
public class StoreModel extends AbstractEntity {

    private String name;
    private String description;
    private String email;
    private String phone;
    private String address;
    private BrandModel brand;
    /**
     * The field is named image while its accessors speak of image URLs, so anything that maps this
     * class by field name uses image.
     */
    private ImageLinks image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BrandModel getBrand() {
        return brand;
    }

    public void setBrand(BrandModel brand) {
        this.brand = brand;
    }

    public ImageLinks getImageURLs() {
        return image;
    }

    public void setImageURLs(ImageLinks imageURLs) {
        this.image = imageURLs;
    }

}
