/*
 * Builds the REST URLs the app calls. Every endpoint starts from getBaseApi, which reads the
 * current server host through DynamicIpInjector and appends the api/v1/ prefix; each method then
 * adds a fixed path or, for the formatted methods, device, product and item identifiers. Nothing
 * is cached between calls, so a host change shows up in the next URL built. Only the image
 * attachment URL skips the api/v1/ prefix and points at the files path instead.
 */
package com.zaldarex.dimmi.api.base;

import android.content.Context;

import com.zaldarex.dimmi.system.DimmiApplication;
import com.zaldarex.dimmi.utility.dynamicip.DynamicIpInjector;

public class ApiEndpoints {

    private static final String LOG_TAG = ApiEndpoints.class.getSimpleName();

    /**
     * Overwritten by each getBaseApi call with the host plus a trailing slash, and read only by
     * the line right after that assignment.
     */
    private static String mServerAddress = null;

    /*
        Methods that consult the API should check for the result being "success" first and
        then proceed to the actual result processing.
    */

    public static String getBaseApi() {
        Context applicationContext = DimmiApplication.getContext();
        // The host is read again on every call, so a changed dynamic IP takes effect on the next
        // URL.
        mServerAddress = DynamicIpInjector.getIp(applicationContext) + "/";
        // If getIp yields X, the result is X/api/v1/, so the endpoint paths below must not begin
        // with a slash.
        return mServerAddress + "api/v1/";
    }

    public static String getStoresList() {
        return getBaseApi() + "stores";
    }

    public static String getProductsList() {
        return getBaseApi() + "brand/";
    }

    public static String getProductDetail() {
        return getBaseApi() + "product/";
    }

    public static String getProductServices() {
        return getBaseApi() + "services-by-product/";
    }

    public static String getCustomerRegistration() {
        return getBaseApi() + "customer";
    }

    /**
     * Builds exactly the same URL as getCustomerRegistration.
     */
    public static String getCustomerLogin() {
        return getBaseApi() + "customer";
    }

    public static String getPasswordRecovery() {
        return getBaseApi() + "password-recovery";
    }

    public static String getCustomerProduct() {
        return getBaseApi() + "customer-product";
    }

    public static String getDeleteAnnotation(String deviceId, int productId, String logItemName, String logItemId) {
        // Arguments are inserted unescaped; for device d, product 5, item name n and item id 9 the
        // URL is <base>d/customer-product/5/delete-log/n/9/ with a trailing slash.
        return String.format("%s%s/customer-product/%d/delete-log/%s/%s/", getBaseApi(), deviceId, productId, logItemName, logItemId);
    }

    public static String getSchedule() {
        return getBaseApi() + "schedule";
    }

    public static String getScheduleList(String deviceId, int productInstanceId) {
        // For device d and instance 3 this yields <base>customer/d/schedules/3, with no trailing
        // slash.
        return String.format("%scustomer/%s/schedules/%d", getBaseApi(), deviceId, productInstanceId);
    }

    public static String getObtainFirebaseUrl(String deviceId, String token) {
        return String.format("%soccurrence/%s/%s", getBaseApi(), deviceId, token);
    }

    public static String getReopenChat(String firebaseId) {
        return String.format("%soccurrence/restart/%s", getBaseApi(), firebaseId);
    }

    public static String getGcmRegistration() {
        return getBaseApi() + "notification";
    }

    public static String getSurvey() {
        return getBaseApi() + "survey";
    }

    public static String getAvailableSurvey() {
        return getBaseApi() + "surveys";
    }

    public static String getBrands() {
        return getBaseApi() + "brands";
    }

    /**
     * Reads the host like getBaseApi, so the URL is right even when no other endpoint was built
     * first.
     */
    public static String getImageAttachment(String bucket, int userApiId, String imageApiName) {
        // protocol://<ip>:<port>/files/<bucket>/user/<id>/attachments/image/<image_name>.jpg
        return DynamicIpInjector.getIp(DimmiApplication.getContext()) + "/files/" + bucket + "/user/" + userApiId + "/" + "attachments/image/" + imageApiName + ".jpg";
    }

}
