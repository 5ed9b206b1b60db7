/*
 * Retrofit declaration that PUTs a prebuilt request body to one product instance's log and emits
 * the raw response body through an RxJava Observable.
 */
package com.zaldarex.dimmi.dashboard.annotations.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface LogService {
    @PUT("customer-product/{instanceId}/log")
    Observable<ResponseBody> persistLog(@Path("instanceId") int instanceId,
                                    @Body RequestBody body);
}
