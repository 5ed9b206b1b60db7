/*
 * Registration reply carrying, on top of the base status fields, the new user and an activation
 * code.
 */
package com.zaldarex.dimmi.api.result;

import com.zaldarex.dimmi.model.UserModel;

import java.io.Serializable;

public class UserRegistrationApiResult extends BaseResultApi implements Serializable {

    private String activationCode;
    private UserModel user;

    public UserRegistrationApiResult() {
    }

    /**
     * Takes the status string as result and passes it with the message to the base constructor.
     */
    public UserRegistrationApiResult(String result, String message) {
        super(result, message);
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
