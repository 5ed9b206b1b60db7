/*
 * Login reply: the base status fields plus the logged-in user, that user's product instances and
 * an int dashboardCar value, all exposed through plain getters and setters.
 */
package com.zaldarex.dimmi.api.result;

import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import java.util.List;

public class LoginResultApi extends BaseResultApi {

    private UserModel user;

    private List<ProductInstanceModel> productInstanceList;
    
    /**
     * Stays 0 when never set.
     */
    private int dashboardCar;

    public LoginResultApi() {

    }

    public LoginResultApi(String status, String message) {
        super(status, message);
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * Exposes productInstanceList under a shorter name; the list is returned as stored, not
     * copied.
     */
    public List<ProductInstanceModel> getInstanceList() {
        return productInstanceList;
    }

    public void setInstanceList(List<ProductInstanceModel> productInstanceList) {
        this.productInstanceList = productInstanceList;
    }

    public int getDashboardCar() {
        return dashboardCar;
    }

    public void setDashboardCar(int dashboardCar) {
        this.dashboardCar = dashboardCar;
    }
}
