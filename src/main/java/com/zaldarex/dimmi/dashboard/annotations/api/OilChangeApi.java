/*
 * Records an oil change locally and sends it to the server as a JSON log. persist creates a
 * mileage row first when no mileage id is given, then saves the oil change through AnnotationsDAO.
 * It builds a payload with the device id, the oil change and any new mileage, and posts it through
 * LogService. The returned Observable maps the server body through parseResponse, which stores the
 * server's api_id on the same model and saves it again. Both local writes run inside persist
 * itself, before anything subscribes, so the rows stay stored even if the request is never sent or
 * fails.
 */
package com.zaldarex.dimmi.dashboard.annotations.api;

import android.content.Context;

import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeModel;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.zaldarex.dimmi.utility.Utility;

import io.reactivex.Observable;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class OilChangeApi {
    /**
     * Context used to open AnnotationsDAO instances and to read the device id; kept for the
     * object's lifetime.
     */
    private Context mContext;

    public OilChangeApi(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Reads the body as one JSON object and reports success only when its "status_code" is exactly
     * 201; any other code yields false rather than an error. On success the api_id returned in
     * content.oil_change is stored on the local row.
     */
    final boolean parseResponse(ResponseBody responseBody, OilChangeModel model) {
        try {
            JSONObject response = new JSONObject(responseBody.string());

            // A missing status_code throws JSONException, which the catch turns into a
            // RuntimeException; inside the Observable's map this reaches subscribers as an error
            // rather than false.
            int statusCode = response.getInt("status_code");
            boolean okStatus = statusCode == 201;

            if (okStatus) {
                JSONArray oilChanges = response.getJSONObject("content").getJSONArray("oil_change");
                // Only the first entry of the oil_change array is read, which matches the
                // single-item array that persist sends.
                model.setApiId(oilChanges.getJSONObject(0).getInt("api_id"));
                // The model is saved a second time so the local row now carries the server id.
                new AnnotationsDAO(mContext).persistOilChange(model);
            }

            return okStatus;

        } catch (JSONException | IOException e) {
            throw new RuntimeException("Unexpected response from the server");
        }
    }

    /**
     * mileageId <= 0 asks for a new mileage row holding oilKMs; otherwise oilKMs is not used.
     * Emits true only for a 201 reply, and JSON build failures return an already failed Observable
     * instead of throwing.
     */
    public Observable<Boolean> persist(int productInstanceLocalId, int productInstanceApiId, int oilKMs,
                                       int mileageId, int oilChangeInKm, Date created) {
        DateFormat formatter;
        JSONObject data;
        JSONObject oilchange;
        // Stays null unless a mileage is created in this call; the null check near the end decides
        // whether the payload includes a mileage array.
        JSONArray mileages = null;
        Observable<Boolean> observable;

        AnnotationsDAO dao = new AnnotationsDAO(this.mContext);

        // Example: with mileageId 0 and oilKMs 45000, a mileage of 45000 is saved for the product
        // instance, and the oil change is then linked to that mileage's local id.
        if (mileageId <= 0) {
            try {
                MileageModel tempMileage = new MileageModel(productInstanceLocalId);
                tempMileage.setValue(oilKMs);
                tempMileage = dao.persistMileage(tempMileage);

                // Replaces the parameter, so the oil change built below references the newly
                // stored mileage.
                mileageId = tempMileage.getLocalId();

                formatter = FakeInjector.provideFormatter();

                JSONObject mileage = new JSONObject();
                // index carries the local id; the oil change's mileage_index is set to the same
                // value, which lets the server pair the two records.
                mileage.put("index", tempMileage.getLocalId());
                mileage.put("value", tempMileage.getValue());
                mileage.put("created", formatter.format(tempMileage.getCreated()));

                mileages = new JSONArray();
                mileages.put(mileage);

                data = new JSONObject();
                data.put("device_id", Utility.getDeviceId(this.mContext));
                data.put("mileage", mileages);

            } catch (JSONException e) {
                return Observable.error(new RuntimeException("Internal App Error"));
            }
        }

        try {
            oilchange = new JSONObject();
            oilchange.put("mileage_index", mileageId);
            oilchange.put("next_change_in", oilChangeInKm);
            oilchange.put("created", new Date());

        } catch (JSONException e) {
            return Observable.error(new Throwable("Internal App Error"));
        }

        try {
            formatter = FakeInjector.provideFormatter();

            OilChangeModel model = new OilChangeModel();
            model.setMileageId(mileageId);
            model.setNextChangeIn(oilChangeInKm);
            model.setCreated(created);
            model.setProductInstanceId(productInstanceLocalId);

            // Stored before the payload is built, because the payload reads model.getLocalId()
            // afterwards.
            dao.persistOilChange(model);

            oilchange = new JSONObject();
            oilchange.put("index", model.getLocalId());
            oilchange.put("mileage_index", model.getMileageId());
            oilchange.put("next_change_in", model.getNextChangeIn());
            // created uses the caller's date in the shared formatter's format, not the time of the
            // call.
            oilchange.put("created", formatter.format(model.getCreated()));

            JSONArray oilchanges = new JSONArray();
            oilchanges.put(oilchange);

            data = new JSONObject();
            data.put("device_id", Utility.getDeviceId(this.mContext));
            data.put("oil_change", oilchanges);

            // Included only when a mileage was created in this call, so the server receives the
            // new mileage together with the oil change that points to it.
            if (mileages != null)
                data.put("mileage", mileages);

            Retrofit retrofit= FakeInjector.provideRetrofit(mContext);
            // The URL uses the product instance's server id while the body carries local ids; the
            // lambda captures model so parseResponse can store the returned api_id on it.
            observable = retrofit.create(LogService.class).
                    persistLog(productInstanceApiId, RequestBody.create(MediaType.parse("application/json"),
                            data.toString())).map(responseBody -> parseResponse(responseBody, model));

        } catch (JSONException e) {
            observable = Observable.error(new RuntimeException("Internal App Error"));
        }

        return observable;
    }
}
