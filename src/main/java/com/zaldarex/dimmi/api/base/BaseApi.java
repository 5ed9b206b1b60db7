package com.zaldarex.dimmi.api.base;

import com.zaldarex.dimmi.utility.FakeInjector;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the API clients; holds the device id that every request is tied to.
 */
public abstract class BaseApi {

    private String mDeviceId;

    public static final String APP_VERSION_HEADER_KEY = "App-Version";

    protected String getDeviceId() {
        return mDeviceId;
    }

    public BaseApi(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * Extracts an object from JSON.
     *
     * @param jsonString JSON string
     * @param classOfT   Class type of the expected object
     * @param <T>        Type of the expected object
     * @return The expected object
     */
    protected <T> T fromJson(String jsonString, Class<T> classOfT) {
        // The Gson instance comes from FakeInjector, so its settings apply to every subclass.
        Gson gson = FakeInjector.provideGson();
        return gson.fromJson(jsonString, classOfT);
    }

    /**
     * Converts an object to JSON string.
     *
     * @param object Object to be converted
     * @param <T>    Type of the object
     * @return String of the JSON
     */
    protected <T> String toJson(T object) {
        Gson gson = FakeInjector.provideGson();
        return gson.toJson(object);
    }

    /**
     * True when the text parses as either a JSON object or a JSON array; any other text, including
     * a bare value, gives false.
     */
    public Boolean isJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

}
