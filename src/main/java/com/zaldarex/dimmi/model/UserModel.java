/*
 * Holds the customer's contact data, password, session token and the selected store and car as
 * plain properties. The four-argument constructor fills store, name, email and password, leaving
 * phone, token and the selected car null, so the token must be set separately. Password has a
 * getter but no setter, so only that constructor assigns it.
 */
package com.zaldarex.dimmi.model;

import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

/**
 * The app's customer: contact data, the session token and the store and car currently selected.
 */
public class UserModel extends AbstractEntity {

    private StoreModel selectedStore;
    /**
     * The car currently chosen; null until setSelectedInstance is called.
     */
    private ProductInstanceModel selectedInstance;
    private String name;
    private String email;
    private String phone;
    private String password;
    /**
     * Passed to api classes as the session credential, as BrandActivity does with BrandApi.
     */
    private String token;

    public UserModel() {
    }

    public UserModel(StoreModel store, String name, String email, String password) {
        this.selectedStore = store;
        this.name = name;
        this.email = email;
        this.password = password;
    }

    public StoreModel getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedStore(StoreModel selectedStore) {
        this.selectedStore = selectedStore;
    }

    public ProductInstanceModel getSelectedInstance() {
        return selectedInstance;
    }

    public void setSelectedInstance(ProductInstanceModel selectedInstance) {
        this.selectedInstance = selectedInstance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
