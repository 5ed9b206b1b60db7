/*
 * Retrofit interface that fetches one store's details by numeric id from store/{id}, wrapped in a
 * ResultApi envelope.
 */
package com.zaldarex.dimmi.dashboard.annotations.api.store;

import com.zaldarex.dimmi.api.result.ResultApi;
import com.zaldarex.dimmi.dashboard.StoreModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Service interface for the Store
 */

public interface StoreService {
    @GET("store/{id}")
    Call<ResultApi<StoreModel>> storeDetails (@Path("id") int id);
}
