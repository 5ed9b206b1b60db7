/*
 * Fetches the brand list on a background AsyncTask and delivers it as a Brands event on the
 * default EventBus once back on the main thread. The background step sends a GET with the
 * App-Version header and parses the content array into BrandModel entries, leaving out entries
 * whose api_id equals CarSelectionActivity.MULTI_BRAND_API_ID. It closes the client's connections
 * in a finally block. On an I/O or JSON error it logs and still posts whatever brands were parsed
 * before the failure.
 */
package com.zaldarex.dimmi.carselection;

import android.os.AsyncTask;
import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.SessionBaseApi;
import com.zaldarex.dimmi.model.BrandModel;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandApi extends SessionBaseApi {

    private static final String LOG_TAG = BrandApi.class.getSimpleName();
    private static final String JSON_CONTENT = "content";
    private static final String FIELD_API_ID = "api_id";
    private static final String FIELD_NAME = "name";

    public BrandApi(String userToken, String deviceId) {
        super(userToken, deviceId);
    }

    /**
     * Returns at once; callers must subscribe to Brands on EventBus to get the result, and each
     * call starts a new request.
     */
    public void findAll() {
        new AsyncTask<Void, Void, Brands>() {

            @Override
            protected Brands doInBackground(Void... params) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(ApiEndpoints.getBrands());
                httpGet.addHeader(APP_VERSION_HEADER_KEY, BuildConfig.VERSION_NAME);

                ArrayList<BrandModel> brands = new ArrayList<BrandModel>();

                try {
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler throws HttpResponseException, an IOException, for
                    // status 300 or above, which lands in the catch below.
                    String response = httpClient.execute(httpGet, responseHandler);
                    JSONObject responseJson = new JSONObject(response);

                    JSONArray contentJsonArray = responseJson.getJSONArray(JSON_CONTENT);
                    for (int i = 0; i < contentJsonArray.length(); i++) {

                        JSONObject currentContentJson = contentJsonArray.getJSONObject(i);
                        int brandApiId = currentContentJson.getInt(FIELD_API_ID);

                        // Skips the brand with api id 1.
                        if (brandApiId == CarSelectionActivity.MULTI_BRAND_API_ID) continue;

                        BrandModel brand = new BrandModel(
                                brandApiId,
                                currentContentJson.getString(FIELD_NAME)
                        );
                        brands.add(brand);
                    }

                    // Only reached when the whole array parsed, so a partial result is never
                    // logged here.
                    Log.d(LOG_TAG, responseJson.toString());
                } catch (JSONException | IOException e) {
                    // Builds the URL again only for this log line.
                    Log.d(LOG_TAG, ApiEndpoints.getBrands() + ": " + e.getMessage());
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

                // A failure midway returns the brands parsed up to that item; a failure before the
                // array is read gives an empty list, never null.
                return new Brands(brands);
            }

            @Override
            protected void onPostExecute(Brands result) {
                EventBus.getDefault().post(result);
            }

        }.execute();
    }
}
