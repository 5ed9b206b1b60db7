/*
 * Common status envelope for API replies: a status string compared against the success and fail
 * constants, an optional message and a numeric status code.
 */
package com.zaldarex.dimmi.api.result;

import java.io.Serializable;

/**
 * Result of the asynchronous web access.
 */
public class BaseResultApi implements Serializable {

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";

    /**
     * Numeric code constants; this class itself never assigns them to statusCode.
     */
    public static final int API_SUCCESS = 1000;
    public static final int API_EXCEPTION_CODE = 8888;
    public static final int API_INVALID_DATA_PROVIDED = 9999;

    private String status;

    private String message;

    private int statusCode;

    public BaseResultApi() {

    }

    public BaseResultApi(String status) {
        this.status = status;
    }

    public BaseResultApi(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean success() {
        // Needs a non-null status; with none set, the equals call throws NullPointerException.
        return status.equals(STATUS_SUCCESS);
    }

    /**
     * A status that matches neither constant makes both success() and fail() return false.
     */
    public boolean fail() {
        return status.equals(STATUS_FAIL);
    }

    public void setStatus(String status) {
        this.status = status;

    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
