/*
 * Posts a customer's car (device, product, year, color, plate and variation) as a UTF-8 form, with
 * the user token in the Authorization header. A JSON reply is mapped to ProductInstanceResultApi.
 * Any other outcome returns null, so callers must check for it.
 */
package com.zaldarex.dimmi.carselection;

import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.SessionBaseApi;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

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

public class ProductInstanceApi extends SessionBaseApi {

	private static final String LOG_TAG = ProductInstanceApi.class.getSimpleName();

	public ProductInstanceApi(String userToken, String deviceId) {
		super(userToken, deviceId);
	}

	/**
	 * Numeric ids and the color are sent as decimal strings; the device id comes from the session
	 * base.
	 */
	public ProductInstanceResultApi persist(ProductInstanceModel instanceModel) {

		HttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(ApiEndpoints.getCustomerProduct());
		httpPost.addHeader("Authorization", getUserToken());
		httpPost.addHeader(APP_VERSION_HEADER_KEY, BuildConfig.VERSION_NAME);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("device_id", getDeviceId()));
			nameValuePairs.add(new BasicNameValuePair("product_id", Integer.toString(instanceModel.getProduct().getApiId())));
			nameValuePairs.add(new BasicNameValuePair("year", instanceModel.getYear()));
			nameValuePairs.add(new BasicNameValuePair("color", Integer.toString(instanceModel.getColor())));
			nameValuePairs.add(new BasicNameValuePair("license_plate", instanceModel.getPlate()));
			nameValuePairs.add(new BasicNameValuePair("product_variation_id", Integer.toString(instanceModel.getVariationApiId())));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = httpClient.execute(httpPost, responseHandler);

			// A reply that fails the isJson check skips parsing and returns null.
			if (isJson(response)) {
				// Parsing first makes malformed JSON fall through to the catch
				new JSONObject(response);
				return fromJson(response, ProductInstanceResultApi.class);
			}
		} catch (JSONException | IOException je) {
			Log.e(LOG_TAG, ApiEndpoints.getCustomerProduct() + ": " + je.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}
}
