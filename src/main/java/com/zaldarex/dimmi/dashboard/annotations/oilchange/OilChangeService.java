/*
 * Retrofit endpoint that fetches the oil-change frequency options as a list of integers wrapped in
 * ResultApi.
 */
package com.zaldarex.dimmi.dashboard.annotations.oilchange;

import com.zaldarex.dimmi.api.result.ResultApi;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

public interface OilChangeService {

    @GET("oil-change-frequency")
    Observable<ResultApi<List<Integer>>> getOilChangeFrequency();

}
