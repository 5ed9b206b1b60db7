/*
 * Makes two blocking HTTP calls for the chat feature, using the user token and device id inherited
 * from SessionBaseApi. A GET fetches a chat URL from the JSON path content.firebase.url. A POST
 * reopens the chat of an occurrence and reduces the JSON reply to a boolean. Each call builds its
 * own DefaultHttpClient and tags the request with the app version, and both catch their IO and
 * JSON errors rather than letting them escape.
 */
package com.zaldarex.dimmi.api;

import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.SessionBaseApi;
import com.zaldarex.dimmi.api.result.BaseResultApi;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseApi extends SessionBaseApi {
  private static final String LOG_TAG = FirebaseApi.class.getSimpleName();
  private static final String AUTHORIZATION = "Authorization";
  private static final String DEVICE_ID = "Device-Id";

  public FirebaseApi(String userToken, String deviceId) {
    super(userToken, deviceId);
  }

  public String getCreateChatUrl() {
    String url = "";
    // The device id and token travel inside the URL itself. On any IO or JSON error, the initial
    // url value is returned unchanged.
    String endpointUrl = ApiEndpoints.getObtainFirebaseUrl(getDeviceId(), getUserToken());
    HttpClient httpclient = new DefaultHttpClient();
    HttpGet httpGet = new HttpGet(endpointUrl);
    httpGet.addHeader("App-Version", BuildConfig.VERSION_NAME);

    try {
      ResponseHandler<String> responseHandler = new BasicResponseHandler();
      // BasicResponseHandler throws HttpResponseException, an IOException, for status codes of 300
      // and above, so those replies land in the catch.
      String responseBody = httpclient.execute(httpGet, responseHandler);
      JSONObject json = new JSONObject(responseBody);
      url = json.getJSONObject("content").getJSONObject("firebase").getString("url");
    } catch (JSONException | IOException e) {
      Log.e(LOG_TAG, e.getMessage());
    }

    return url;
  }

  public Boolean reopenChat(OccurrenceModel instance) {
    BaseResultApi resultApi = new BaseResultApi("fail");
    String endpointUrl = ApiEndpoints.getReopenChat(instance.getFirebaseId());
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(endpointUrl);
    httpPost.addHeader("App-Version", BuildConfig.VERSION_NAME);
    httpPost.addHeader(AUTHORIZATION, getUserToken());
    httpPost.addHeader(DEVICE_ID, getDeviceId());
    Boolean success;

    try {
      ResponseHandler<String> responseHandler = new BasicResponseHandler();
      String responseBody = httpClient.execute(httpPost, responseHandler);

      // A body that fails the base class's isJson check counts as failure without any parsing.
      if (!isJson(responseBody)) {
        resultApi.setMessage("Invalid answer");
        success = false;
      } else { //handle success or failure message
        JSONObject resultJson = new JSONObject(responseBody);
        resultApi.setMessage(resultJson.getString("message"));
        String status = resultJson.getString("status");
        // Any status other than exactly "fail" counts as success, so "success" and an unexpected
        // "pending" both yield true.
        success = !status.equals("fail");
      }
    } catch (JSONException | IOException ex) {
      resultApi.setMessage(ex.getMessage());
      success = false;
    }

    return success;
  }
}
