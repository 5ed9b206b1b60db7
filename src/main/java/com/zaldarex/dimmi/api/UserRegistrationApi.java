/*
 * Registers a new customer by posting the fields of a UserModel as a UTF-8 form. Status, message
 * and status_code from the JSON reply are read into a UserRegistrationApiResult. On success, the
 * UserModel passed in is updated with the server's token and api id, and it is attached to the
 * result together with the activation code. JSON and IO errors are logged and turned into a fail
 * result carrying the exception message.
 */
package com.zaldarex.dimmi.api;

import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.BaseApi;
import com.zaldarex.dimmi.api.result.UserRegistrationApiResult;
import com.zaldarex.dimmi.model.UserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationApi extends BaseApi {
    private static final String LOG_TAG = UserRegistrationApi.class.getSimpleName();

    public UserRegistrationApi(String deviceId) {
        super(deviceId);
    }

    /**
     * user.getSelectedStore() must be non-null, because its api id is read inside the try, where
     * only JSON and IO errors are caught. The passed user is changed only when result.success() is
     * true.
     */
    public UserRegistrationApiResult persist(UserModel user) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ApiEndpoints.getCustomerRegistration());
        httppost.addHeader("App-Version", BuildConfig.VERSION_NAME);

        UserRegistrationApiResult result;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("device_id", getDeviceId()));
            nameValuePairs.add(new BasicNameValuePair("store_id", String.valueOf(user.getSelectedStore().getApiId())));
            nameValuePairs.add(new BasicNameValuePair("name", user.getName()));
            nameValuePairs.add(new BasicNameValuePair("phone", user.getPhone()));
            nameValuePairs.add(new BasicNameValuePair("email", user.getEmail()));
            nameValuePairs.add(new BasicNameValuePair("password", user.getPassword()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpclient.execute(httppost, responseHandler);
            JSONObject jRoot = new JSONObject(responseBody);
            String status = jRoot.getString("status");
            String message = jRoot.getString("message");
            // status_code is required even on success. A reply without it is handled like
            // malformed JSON and becomes a fail result.
            int statusCode = jRoot.getInt("status_code");

            result = new UserRegistrationApiResult();
            result.setStatusCode(statusCode);
            result.setStatus(status);
            result.setMessage(message);

            // content is read only on success, so a failed registration reply does not need to
            // carry token, api_id or activation_code.
            if (result.success()) {
                JSONObject content = jRoot.getJSONObject("content");
                user.setToken(content.getString("token"));
                user.setApiId(content.getInt("api_id"));
                result.setActivationCode(content.getString("activation_code"));
                result.setUser(user);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
            result = new UserRegistrationApiResult("fail", e.getMessage());
        } catch (IOException e) { //request failed or something like that
            Log.e(LOG_TAG, e.getMessage());
            result = new UserRegistrationApiResult("fail", e.getMessage());
        }

        return result;
    }
}
