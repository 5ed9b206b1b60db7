/*
 * Fetches products and their images by HTTP GET and turns the JSON into models. findByBrandId
 * reads content.products and content.title, builds one BrandModel and attaches images and
 * variations to each ProductModel. getImagesFromJson maps one image object into ImageLinks,
 * and getImagesByProductId reuses it for a single product's detail. Errors are logged, not thrown:
 * the list method returns whatever it collected before the failure, and the image methods return
 * null.
 */
package com.zaldarex.dimmi.carselection;

import android.util.Log;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.SessionBaseApi;
import com.zaldarex.dimmi.model.BrandModel;
import com.zaldarex.dimmi.model.ImageLinks;
import com.zaldarex.dimmi.model.ProductModel;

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

public class ProductApi extends SessionBaseApi {

	private static final String LOG_TAG = ProductApi.class.getSimpleName();

	public ProductApi(String userToken, String deviceId) {
		super(userToken, deviceId);
	}

	public List<ProductModel> findByBrandId(int apiId) {
		HttpClient httpclient = new DefaultHttpClient();

		// The brand id is appended directly to the product list endpoint.
		HttpGet httpGet = new HttpGet(ApiEndpoints.getProductsList() + apiId);
		httpGet.addHeader(APP_VERSION_HEADER_KEY, BuildConfig.VERSION_NAME);

		List<ProductModel> result = new ArrayList<>();
		try {
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws an IOException for status codes of 300 and above, so
			// error replies land in the catch.
			String responseBody = httpclient.execute(httpGet, responseHandler);
			JSONObject responseJson = new JSONObject(responseBody);
			JSONArray jProducts = responseJson.getJSONObject("content").getJSONArray("products");

			String brandTitle = responseJson.getJSONObject("content").getString("title");
			// A single BrandModel instance is shared by every product in this response.
			BrandModel brand = new BrandModel(apiId, brandTitle);

			for (int i = 0; i < jProducts.length(); ++i) {
				JSONObject item = (JSONObject) jProducts.get(i);
				// fromJson maps the plain fields first; image, brand and variations are then set
				// by hand from the same item.
				ProductModel product = fromJson(item.toString(), ProductModel.class);
				product.setImage(getImagesFromJson(jProducts.getJSONObject(i).getJSONObject("image")));
				product.setBrand(brand);

				JSONArray jVariations = item.getJSONArray("variations");
				for (int j = 0; j < jVariations.length(); ++j) {
					JSONObject jVariation = jVariations.getJSONObject(j);
					product.addVariation(jVariation.getInt("api_id"), jVariation.getString("name"));
				}

				result.add(product);
			}
		} catch (JSONException | IOException jex) {
			Log.e(LOG_TAG, jex.getMessage());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Returns null rather than a partly filled object if the seven keys are not all present.
	 */
	public static ImageLinks getImagesFromJson(JSONObject images) {
		ImageLinks links;
		try {
			links = new ImageLinks();
			links.setImageDefault(images.getString("image_default"));
			JSONObject jsonObject = images.getJSONObject("image_dimensions");
			links.getImageDimensions().setThumbnail(jsonObject.getString("thumbnail"));
			links.getImageDimensions().setThumbnailAdminAvatar(jsonObject.getString("thumbnail_admin_avatar"));
			links.getImageDimensions().setThumbnailStore(jsonObject.getString("thumbnail_store"));
			links.getImageDimensions().setLogoAndroidSmall(jsonObject.getString("logo_android_small"));
			links.getImageDimensions().setLogoAndroidMedium(jsonObject.getString("logo_android_medium"));
			links.getImageDimensions().setLogoAndroidLarge(jsonObject.getString("logo_android_large"));

		} catch (JSONException jex) {
			Log.e(LOG_TAG, jex.getMessage());
			links = null;
		}
		return links;
	}


	public ImageLinks getImagesByProductId(int productId) {
		HttpClient httpclient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(ApiEndpoints.getProductDetail() + productId);
		httpGet.addHeader(APP_VERSION_HEADER_KEY, BuildConfig.VERSION_NAME);

		ImageLinks links;
		try {
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String responseBody = httpclient.execute(httpGet, responseHandler);
			// Detail responses nest the image object under content.image.
			links = getImagesFromJson(new JSONObject(responseBody).getJSONObject("content").getJSONObject("image"));

		} catch (JSONException | IOException jex) {
			Log.e(LOG_TAG, jex.getMessage());
			links = null;
		}
		return links;
	}
}
