/*
 * Performs login and password recovery with only the device id from BaseApi, without a session
 * token. login sends a form-encoded PUT and hands the JSON body to parseResult, which builds the
 * user, the selected store with its images and the list of product instances into a
 * LoginResultApi. Network failures and malformed JSON in login both end as a LoginResultApi with
 * status "fail" and the exception message. passwordRecovery posts the email and decides success
 * from a substring check on the reply.
 */
package com.zaldarex.dimmi.api;

import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.BaseApi;
import com.zaldarex.dimmi.api.result.LoginResultApi;
import com.zaldarex.dimmi.carselection.ProductApi;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.model.ImageLinks;
import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends BaseApi {
    private static final String LOG_TAG = LoginApi.class.getSimpleName();

    public LoginApi(String deviceId) {
        super(deviceId);
    }

    private String getLoginUrl(String email) {
        String encodedEmail = String.valueOf(email);
        try {
            encodedEmail = URLEncoder.encode(encodedEmail, "UTF-8");
        } catch (UnsupportedEncodingException e) {} //UTF-8 is always available
        StringBuilder url = new StringBuilder();
        url.append(ApiEndpoints.getCustomerLogin())
                .append("?email=")
                .append(encodedEmail);
        return url.toString();
    }

    private String getPasswordRecoveryUrl() {
        return ApiEndpoints.getPasswordRecovery();
    }

    public LoginResultApi login(String email, String password) {
        HttpClient httpclient = new DefaultHttpClient();
        // The email goes in the query string of the PUT, while the device id and password go in
        // its UTF-8 form body.
        HttpPut httpPut = new HttpPut(getLoginUrl(email));
        httpPut.addHeader("App-Version", BuildConfig.VERSION_NAME);
        List<NameValuePair> nameValuePairs = new ArrayList<>(2);
        nameValuePairs.add(new BasicNameValuePair("device_id", getDeviceId()));
        nameValuePairs.add(new BasicNameValuePair("password", password));

        LoginResultApi result;
        try {
            httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpclient.execute(httpPut, responseHandler);
            // Only IOException is caught here, because parseResult handles JSON errors itself.
            // Non-2xx replies make BasicResponseHandler throw, so they also end up in this catch.
            result = parseResult(responseBody);
        } catch (IOException e) { //request failed or something like that
            result = new LoginResultApi("fail", e.getMessage());
        }

        return result;
    }

    /**
     * Maps each variation's api_id to its name. A repeated api_id keeps the last name, and an
     * empty array gives an empty map.
     */
    private Map<Integer, String> convertVariationsFromJsonToMap(JSONArray jVariations) throws JSONException {
        Map<Integer, String> result = new HashMap<>();
        for(int i = 0; i < jVariations.length(); i++) {
            JSONObject jVariation = jVariations.getJSONObject(i);
            result.put(jVariation.getInt("api_id"), jVariation.getString("name"));
        }
        return result;
    }

    private LoginResultApi parseResult(String responseBody) {
        LoginResultApi result;
        try {
            JSONObject jReturnedResult = new JSONObject(responseBody);
            // Status and message are read first. If any later field is missing, the catch replaces
            // the whole result with a fail result, discarding the status the server sent.
            result = new LoginResultApi(jReturnedResult.getString("status"),
                    jReturnedResult.getString("message"));
            JSONObject jContent = jReturnedResult.getJSONObject("content");
            JSONObject userData = jContent.getJSONObject("user_data");
            JSONObject jUser = userData.getJSONObject("user");
            JSONObject jStore = userData.getJSONObject("store");
            StoreModel store = fromJson(jStore.toString(), StoreModel.class);
            // The store's image object is converted by ProductApi separately from the Gson mapping
            // and then attached to the StoreModel.
            ImageLinks storeImageLinks = ProductApi.getImagesFromJson(jStore.getJSONObject("image"));
            store.setImageURLs(storeImageLinks);
            jUser.remove("selected_store");
            // The user's selected_store is replaced with the full store object before Gson
            // mapping. setSelectedStore below then swaps in the instance that carries the image
            // links.
            jUser.put("selected_store", userData.getJSONObject("store"));
            UserModel user = fromJson(jUser.toString(), UserModel.class);
            user.setSelectedStore(store);

            JSONArray jInstanceList = userData.getJSONArray("customer_products");
            List<ProductInstanceModel> instanceList = new ArrayList<>(jInstanceList.length());
            for (int i = 0; i < jInstanceList.length(); i++) {
                // Each customer_products entry pairs a product_instance with its product. The
                // product gets its variations and images attached by hand before being set on the
                // instance.
                JSONObject current = (JSONObject) jInstanceList.get(i);
                JSONObject jProduct = current.getJSONObject("product");
                String jInstanceString = current.getJSONObject("product_instance").toString();
                String jProductString = jProduct.toString();

                ProductInstanceModel instance = fromJson(jInstanceString, ProductInstanceModel.class);
                ProductModel product = fromJson(jProductString, ProductModel.class);
                product.setModelVariations(convertVariationsFromJsonToMap(jProduct.getJSONArray("variations")));
                ImageLinks imageLinks = ProductApi.getImagesFromJson(jProduct.getJSONObject("image"));
                product.setImage(imageLinks);
                instance.setProduct(product);

                instanceList.add(instance);
            }
            result.setUser(user);
            result.setInstanceList(instanceList);
            // dashboard_car is required: if it is absent, the catch below turns the already filled
            // result into a fail result.
            result.setDashboardCar(userData.getInt("dashboard_car"));

        } catch (JSONException e) { //API request ok, but we have invalid data
            result = new LoginResultApi("fail", e.getMessage());
        }

        return result;
    }

    public boolean passwordRecovery(String email) {
        boolean result;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(getPasswordRecoveryUrl());
        List<NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("email", email));

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpclient.execute(httppost, responseHandler);

            // The result is true whenever the body contains the substring success anywhere, for
            // instance inside a message text. It is false on any IO error, including non-2xx
            // replies.
            if (responseBody.contains("success"))
                result = true;
            else
                result = false;

        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
            result = false;
        }

        return result;
    }
}
