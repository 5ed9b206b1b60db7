/*
 * Retrofit declaration of the customer car endpoints. insert posts form fields to
 * customer-product, and update sends them by PUT to customer-product with the record's api id in
 * the path. setDefault posts a DefaultCar as the request body. Contract holds the form field keys
 * used in the params maps.
 */
package com.zaldarex.dimmi.carselection;

import com.zaldarex.dimmi.api.result.ResultApi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CustomerCarService {

	interface Contract {
		String DEVICE_ID = "device_id";
		String PRODUCT_ID = "product_id";
		String PRODUCT_VARIATION_ID = "product_variation_id";
		String COLOR = "color";
		String LICENSE_PLATE = "license_plate";
		String MILEAGE = "mileage";
		String VIN = "vin";
		String YEAR_MODEL = "year_model";
	}

	/**
	 * Serialized as the body of setDefault; apiId is its only field.
	 */
	class DefaultCar {
		private int apiId;

		public DefaultCar(int apiId) {
			this.apiId = apiId;
		}
	}

	@FormUrlEncoded
	@POST("customer-product")
	Call<ProductInstanceResultApi> insert(@FieldMap Map<String, String> params);

	@FormUrlEncoded
	@PUT("customer-product/{api_id}")
	Call<ProductInstanceResultApi> update(@Path("api_id") int apiId, @FieldMap Map<String, String> params);

	@POST("customer-default-car")
	Call<ResultApi<CustomerDefaultCarResult>> setDefault(@Body DefaultCar car);
}
