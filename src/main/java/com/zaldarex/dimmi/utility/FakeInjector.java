/*
 * Builds shared dependencies by hand: a Gson for snake_case JSON fields with one date pattern, a
 * date formatter using the same pattern, a Retrofit client and a lazily created DatabaseHelper.
 * The Retrofit client reads the stored user's token and the device id once, when it is built. An
 * OkHttp interceptor then adds them, with the app version, as headers to every request. Responses
 * are parsed with the same Gson, and callbacks are posted to the main looper.
 */
package com.zaldarex.dimmi.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.dao.helper.DatabaseHelper;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FakeInjector {

    /**
     * The Z letter writes and parses offsets like -0300, without a colon.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static DatabaseHelper mDbHelper;


    public static Gson provideGson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat(DATE_FORMAT)
                .create();
    }

    /**
     * Returns a new instance on each call, since SimpleDateFormat instances are not safe to share
     * across threads.
     */
    public static DateFormat provideFormatter() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    }


    public static Retrofit provideRetrofit(Context context) {

        final UserDAO userDAO = new UserDAO(context);
        // findUser() must return a user, or this line throws; the token is captured here, so a
        // later token change needs a new Retrofit.
        final String token = userDAO.findUser().getToken();
        final String deviceId = Utility.getDeviceId(context);

        // add authentication token to all calls
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("Authorization", token)
                    .addHeader("Device-Id", deviceId)
                    .addHeader("App-Version", BuildConfig.VERSION_NAME);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // configure retrofit; callbacks run on the main thread, as they touch views
        Gson gson = provideGson();

        return new Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl(ApiEndpoints.getBaseApi())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    /**
     * Every call after the first returns the same instance, whatever context it passes.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        if (mDbHelper == null)
            mDbHelper = new DatabaseHelper(context);
        return mDbHelper;
    }

}
