package com.zaldarex.dimmi.api;

import android.os.Handler;
import android.os.Looper;

import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    /**
     * Builds a fresh Retrofit instance on every call, using the shared Gson from FakeInjector so
     * JSON mapping matches the rest of the app. Callbacks run on the main thread, as they touch
     * views.
     */
    public static <T> T makeApi(Class<T> apiClass) {
        Gson gson = FakeInjector.provideGson();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiEndpoints.getBaseApi())
                .addConverterFactory(converterFactory)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        return retrofit.create(apiClass);
    }
}
