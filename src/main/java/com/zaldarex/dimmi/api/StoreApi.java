/*
 * Fetches the store list with only the device id context of BaseApi and no user token. Each entry
 * of the content array is mapped to a StoreModel through the base class's fromJson. On a
 * non-success status, a network error or bad JSON, findAll returns an empty list rather than null.
 */
package com.zaldarex.dimmi.api;

import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.BaseApi;
import com.zaldarex.dimmi.dashboard.StoreModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreApi extends BaseApi {
    private static final String LOG_TAG = StoreApi.class.getSimpleName();

    public StoreApi(String deviceId) {
        super(deviceId);
    }

    /**
     * Expects the root object, not the array. An empty content array gives an empty list.
     */
    private List<StoreModel> makeStoreListFromJson(JSONObject jStoreList) throws JSONException {
        JSONArray jStores = jStoreList.getJSONArray("content");
        List<StoreModel> storeList = new ArrayList<>();
        for (int i = 0; i < jStores.length(); i++) {
            JSONObject jStore = jStores.getJSONObject(i);
            StoreModel store = fromJson(jStore.toString(), StoreModel.class);
            storeList.add(store);
        }

        return storeList;
    }

    public List<StoreModel> findAll() {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(ApiEndpoints.getStoresList());
            httpget.addHeader("App-Version", BuildConfig.VERSION_NAME);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = httpclient.execute(httpget, responseHandler);
            JSONObject resultJson = new JSONObject(response);
            String status = resultJson.getString("status");
            // Only an exact success status builds the list. Errors are logged and fall through to
            // the empty list at the end.
            if (status.equals("success")) {
                return makeStoreListFromJson(new JSONObject(response));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return new ArrayList<>(); //report error, please.
    }

}
