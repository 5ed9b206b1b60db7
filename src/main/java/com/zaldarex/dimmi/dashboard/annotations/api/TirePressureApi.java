/*
 * Saves a tire pressure reading locally, posts it to the server, then reloads the stored row named
 * in the server's reply. persist stores the model through TirePressureDAO and sends only its local
 * id as index, together with the device id, via LogService. The response is mapped through
 * parseResponse. Any status other than 201, or a body that cannot be parsed, ends the Observable
 * with an error instead of a value.
 */
package com.zaldarex.dimmi.dashboard.annotations.api;

import android.content.Context;

import com.zaldarex.dimmi.dashboard.annotations.TirePressureModel;
import com.zaldarex.dimmi.dashboard.annotations.dao.TirePressureDAO;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.zaldarex.dimmi.utility.Utility;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Handle persisting a Tire Pressure Log to the API server
 */
public class TirePressureApi {
    private Context mContext;

    private static final String LOG_TAG = TirePressureApi.class.getSimpleName();

    public TirePressureApi(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Reads local_id from the first tire_pressure entry of a 201 reply and looks that row up
     * locally, so the emitted model comes from the database, not from the request object.
     */
    final TirePressureModel parseResponse(ResponseBody responseBody) {
        try {
            JSONObject response = new JSONObject(responseBody.string());

            int statusCode = response.getInt("status_code");
            boolean okStatus = statusCode == 201;

            if (okStatus) {
                JSONObject content =  response.getJSONObject("content");
                JSONArray tirePressures = content.getJSONArray("tire_pressure");
                JSONObject tirePressure = tirePressures.getJSONObject(0);
                int localId = tirePressure.getInt("local_id");

                TirePressureDAO dao = new TirePressureDAO(mContext);
                return dao.findById(localId);
            }

            // A non-201 code ends here with the same message as a body that cannot be parsed, so
            // callers cannot tell the two apart.
            throw new RuntimeException("Unexpected response from the server");
        } catch (JSONException | IOException e) {
            throw new RuntimeException("Unexpected response from the server");
        }
    }

    public Observable<TirePressureModel> persist(final int productInstanceApiId, final TirePressureModel model) {
        JSONObject data;
        JSONObject tirePressure;
        Observable<TirePressureModel> observable;

        try {

            TirePressureDAO dao = new TirePressureDAO(this.mContext);
            // The row is written before the request is built, so it stays stored even if the
            // request fails; the payload uses the returned model's local id.
            TirePressureModel inputModel = dao.persist(model);

            tirePressure = new JSONObject();
            // Only the local id is sent; no measurement fields are added to the payload.
            tirePressure.put("index", inputModel.getLocalId());

            JSONArray tirePressures = new JSONArray();
            tirePressures.put(tirePressure);

            data = new JSONObject();
            data.put("device_id", Utility.getDeviceId(this.mContext));
            data.put("tire_pressure", tirePressures);

            Retrofit retrofit= FakeInjector.provideRetrofit(mContext);
            observable = retrofit.create(LogService.class).
            persistLog(productInstanceApiId, RequestBody.create(MediaType.parse("application/json"),
                    data.toString())).map(responseBody -> parseResponse(responseBody));

        } catch (JSONException e) {
            observable = Observable.error(new RuntimeException("Internal App Error"));
        }

        return observable;
    }
}
