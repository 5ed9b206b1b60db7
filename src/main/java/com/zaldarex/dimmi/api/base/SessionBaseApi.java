package com.zaldarex.dimmi.api.base;

/**
 * Base class for endpoints that require a preceding login.
 */
public abstract class SessionBaseApi extends BaseApi {

    private String mUserToken;

    public SessionBaseApi(String userToken, String deviceId) {
        super(deviceId);
        mUserToken = userToken;
    }

    protected String getUserToken() {
        return mUserToken;
    }

}
