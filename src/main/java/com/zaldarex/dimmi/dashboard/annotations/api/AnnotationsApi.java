/*
 * Syncs a product instance's vehicle log (mileage, oil and water levels, tire pressure,
 * refuelling, oil changes, occurrences) with the server over Apache HttpClient. Uploads PUT a JSON
 * body to the instance's log address, holding device_id plus a one-item array per entry built by
 * toJSONArray, then copy the returned api_id back onto the local models. downloadLogItems GETs the
 * same address, and its save helpers undo the key renaming before writing each item through the
 * local DAOs. Every call does blocking network I/O, and errors are swallowed, surfacing only as
 * null, false or nothing saved.
 */
package com.zaldarex.dimmi.dashboard.annotations.api;

import android.content.Context;

import com.zaldarex.dimmi.BuildConfig;
import com.zaldarex.dimmi.api.base.ApiEndpoints;
import com.zaldarex.dimmi.api.base.SessionBaseApi;
import com.zaldarex.dimmi.chat.OccurrenceDAO;
import com.zaldarex.dimmi.dashboard.annotations.TirePressureModel;
import com.zaldarex.dimmi.dashboard.annotations.dao.AnnotationsDAO;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeModel;
import com.zaldarex.dimmi.model.AbstractEntity;
import com.zaldarex.dimmi.model.instance.AnnotationsModel;
import com.zaldarex.dimmi.model.instance.FuelLogModel;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.OilLevelModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;
import com.zaldarex.dimmi.model.instance.WaterLevelModel;
import com.zaldarex.dimmi.utility.FakeInjector;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationsApi extends SessionBaseApi {
    public AnnotationsApi(String userToken, String deviceId) {
        super(userToken, deviceId);
    }

    /**
     * Serializes a model with the shared Gson, then renames keys to the server's names: local_id
     * to index, mileage_id to mileage_index (valued from the argument, not the model), level to
     * value and total to amount; product_instance_id and api_id are dropped. Example:
     * {"local_id":7,"mileage_id":3,"level":2,"api_id":0} with mileageId 5 becomes
     * [{"index":7,"mileage_index":5,"value":2}]. The model must serialize a local_id member, since
     * getAsInt is called on it unconditionally.
     */
    protected <T> JSONArray toJSONArray(T model, int mileageId) throws JSONException {
        Gson gson = FakeInjector.provideGson();
        JsonObject result = gson.toJsonTree(model).getAsJsonObject();

        int localId = result.get("local_id").getAsInt();
        result.remove("local_id");
        result.addProperty("index", localId);

        JsonElement mileageIdTag = result.get("mileage_id");
        if (mileageIdTag != null) {
            result.remove("mileage_id");
            result.addProperty("mileage_index", mileageId);
        }

        // level -> value
        JsonElement levelTag = result.get("level");
        if (levelTag != null) {
            int level = levelTag.getAsInt();
            result.remove("level");
            result.addProperty("value", level);
        }

        // total -> amount
        JsonElement totalTag = result.get("total");
        if (totalTag != null) {
            float total = totalTag.getAsFloat();
            result.remove("total");
            result.addProperty("amount", total);
        }

        // Removing and re-adding fuel_type rewrites it as an int, so a value Gson emitted as 2.0
        // goes out as 2.
        JsonElement fuelTag = result.get("fuel_type");
        if (fuelTag != null) {
            int fuelType = fuelTag.getAsInt();
            result.remove("fuel_type");
            result.addProperty("fuel_type", fuelType);
        }

        // product_instance_id is in the URL for the request
        if (result.get("product_instance_id") != null) {
            result.remove("product_instance_id");
        }

        // api_id is not needed
        if (result.get("api_id") != null) {
            result.remove("api_id");
        }

        // Gson's tree is carried over to org.json by a text round-trip, because the request body
        // is assembled with org.json.
        JSONObject obj = new JSONObject(result.toString());

        // Each log kind goes to the server as an array, so the single entry is wrapped in a
        // one-element array.
        JSONArray resultArray = new JSONArray();
        resultArray.put(obj);

        return resultArray;
    }

    /**
     * Uploads, in one PUT, the current mileage, oil level, water level and refuelling entries that
     * are not saved remotely, plus the tire pressure only when it was just checked. Every entry
     * other than mileage is sent with the current mileage's local id as its mileage_index. Returns
     * the same model with server ids filled in, or null on any JSON or I/O error.
     */
    public AnnotationsModel persist(AnnotationsModel model) {
        int instanceId = model.getInstanceApiId();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(ApiEndpoints.getCustomerProduct() + "/" + instanceId + "/log");
        httpPut.addHeader("Authorization", getUserToken());
        httpPut.addHeader("Content-Type", "application/json");
        httpPut.addHeader("App-Version", BuildConfig.VERSION_NAME);

        try {
            JSONObject body = new JSONObject();

            // device_id is always sent, even when no entry needs uploading.
            body.put("device_id", getDeviceId());

            MileageModel lastMileage = model.getCurrentMileage();
            if (lastMileage != null && !lastMileage.isSavedRemotely()) {
                body.put("mileage", toJSONArray(lastMileage, lastMileage.getLocalId()));
            }

            OilLevelModel currentOilLevel = model.getCurrentOilLevel();
            if (currentOilLevel != null && !currentOilLevel.isSavedRemotely()) {
                body.put("oil_level", toJSONArray(currentOilLevel, lastMileage.getLocalId()));
            }

            WaterLevelModel currentWaterLevel = model.getCurrentWaterLevel();
            if (currentWaterLevel != null && !currentWaterLevel.isSavedRemotely()) {
                body.put("water_level", toJSONArray(currentWaterLevel, lastMileage.getLocalId()));
            }

            // TODO ---> the change oil doesn't get saved here

            TirePressureModel tirePressure = model.getTirePressure();
            if (tirePressure != null && tirePressure.justChecked()) {
                body.put("tire_pressure", toJSONArray(tirePressure, lastMileage.getLocalId()));
            }

            FuelLogModel currentFuel = model.getCurrentFuelLog();
            if (currentFuel != null && !currentFuel.isSavedRemotely()) {
                body.put("refuelling", toJSONArray(currentFuel, lastMileage.getLocalId()));
            }

            StringEntity entity = new StringEntity(body.toString());
            httpPut.setEntity(entity);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler returns the body only for statuses below 300 and otherwise
            // throws HttpResponseException, an IOException, which lands in the catch below and
            // yields null.
            String responseBody = httpClient.execute(httpPut, responseHandler);
            // A body that isJson rejects is not treated as an error: the model comes back
            // unchanged, with no new ids.
            if (isJson(responseBody)) {
                JSONObject response = new JSONObject(responseBody);
                response = response.getJSONObject("content");

                // The reply mirrors the request keys, and only the first element of each array is
                // read, matching the one-element arrays sent.
                JSONArray currentTag = response.optJSONArray("mileage");
                if (currentTag != null) {
                    JSONObject data = currentTag.getJSONObject(0);
                    int apiId = data.getInt("api_id");
                    model.getCurrentMileage().setApiId(apiId);
                }

                currentTag = response.optJSONArray("oil_level");
                if (currentTag != null) {
                    JSONObject data = currentTag.getJSONObject(0);
                    int apiId = data.getInt("api_id");
                    model.getCurrentOilLevel().setApiId(apiId);
                }

                currentTag = response.optJSONArray("water_level");
                if (currentTag != null) {
                    JSONObject data = currentTag.getJSONObject(0);
                    int apiId = data.getInt("api_id");
                    model.getCurrentWaterLevel().setApiId(apiId);
                }

                currentTag = response.optJSONArray("tire_pressure");
                if (currentTag != null) {
                    JSONObject data = currentTag.getJSONObject(0);
                    int apiId = data.getInt("api_id");
                    model.getTirePressure().setApiId(apiId);
                }

                currentTag = response.optJSONArray("refuelling");
                if (currentTag != null && model.getCurrentFuelLog() != null) {
                    JSONObject data = currentTag.getJSONObject(0);
                    int apiId = data.getInt("api_id");
                    model.getCurrentFuelLog().setApiId(apiId);
                }
            }
        } catch (JSONException|IOException ignored) {
            // null is the failure signal; ids already set on sub-models before the exception stay
            // set.
            model = null;
        }

        return model;
    }

    /**
     * Fetches every log kind for the instance and stores the items locally, linked to the
     * instance's local id, or to the instance model itself for occurrences. Nothing reports
     * whether it worked.
     */
    public void downloadLogItems(Context context, ProductInstanceModel model) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(ApiEndpoints.getCustomerProduct() + "/" + model.getApiId() + "/log");
        httpGet.addHeader("Authorization", getUserToken());
        httpGet.addHeader("Device-Id", getDeviceId());
        httpGet.addHeader("App-Version", BuildConfig.VERSION_NAME);

        try {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpClient.execute(httpGet, responseHandler);
            if (isJson(responseBody)) {
                AnnotationsDAO dao = new AnnotationsDAO(context);
                JSONObject response = new JSONObject(responseBody);
                // The log sits under content.annotations. Each kind is read with getJSONArray, so
                // a missing key throws and skips the kinds after it, while those already saved
                // stay saved.
                response = response.getJSONObject("content")
                        .getJSONObject("annotations");

                saveMileage(response.getJSONArray("mileage"), dao, model.getLocalId());
                saveWaterLevel(response.getJSONArray("water_level"), dao, model.getLocalId());
                saveOilLevel(response.getJSONArray("oil_level"), dao, model.getLocalId());
                saveRefuelling(response.getJSONArray("refuelling"), dao, model.getLocalId());
                saveOilChange(response.getJSONArray("oil_change"), dao, model.getLocalId());
                saveOccurrence(response.getJSONArray("occurrence"), context, model);
                saveTirePressure(response.getJSONArray("tire_pressure"), context, model.getLocalId());
            }
        } catch (JSONException ignored) {
        } catch (IOException ignored) { }
    }

    /**
     * Builds its own DAO from the context instead of sharing the caller's.
     */
    private void saveTirePressure(JSONArray tirePressure, Context context, int productInstanceId) throws JSONException {
        AnnotationsDAO dao = new AnnotationsDAO(context);
        for (int i = 0; i < tirePressure.length(); i++) {
            JSONObject item = tirePressure.getJSONObject(i);
            // The server's index is copied back to local_id, the name toJSONArray took it from;
            // the server's own keys stay in the object beside the restored ones.
            item.put("local_id", item.getInt("index"));

            TirePressureModel model = fromJson(item.toString(), TirePressureModel.class);
            model.setProductInstanceId(productInstanceId);
            dao.persistTirePressure(model);
        }
    }

    /**
     * Occurrences are parsed as received, with no key renaming, and linked to the whole instance
     * model rather than to its id.
     */
    private void saveOccurrence(JSONArray occurrence, Context context, ProductInstanceModel productInstance) throws JSONException {
        OccurrenceDAO dao = new OccurrenceDAO(context);
        for (int i = 0; i < occurrence.length(); i++) {
            JSONObject item = occurrence.getJSONObject(i);

            OccurrenceModel model = fromJson(item.toString(), OccurrenceModel.class);
            model.setProductInstanceModel(productInstance);
            dao.persist(model);
        }
    }

    private void saveOilChange(JSONArray oilChange, AnnotationsDAO dao, int productInstanceId) throws JSONException {
        for (int i = 0; i < oilChange.length(); i++) {
            JSONObject item = oilChange.getJSONObject(i);

            // Reverses toJSONArray's renaming: index becomes local_id and mileage_index becomes
            // mileage_id.
            item.put("local_id", item.getInt("index"));
            item.put("mileage_id", item.getInt("mileage_index"));

            OilChangeModel model = fromJson(item.toString(), OilChangeModel.class);
            model.setProductInstanceId(productInstanceId);
            dao.persistOilChange(model);
        }
    }

    private void saveRefuelling(JSONArray refuelling, AnnotationsDAO dao, int productInstanceId) throws JSONException {
        for (int i = 0; i < refuelling.length(); i++) {
            JSONObject item = refuelling.getJSONObject(i);

            item.put("local_id", item.getInt("index"));
            item.put("mileage_id", item.getInt("mileage_index"));
            // amount is read as a double and stored under total, the name toJSONArray renames
            // from.
            item.put("total", item.getDouble("amount"));

            FuelLogModel model = fromJson(item.toString(), FuelLogModel.class);
            model.setProductInstanceId(productInstanceId);
            dao.persistFuelLog(model);
        }
    }

    private void saveOilLevel(JSONArray oilLevel, AnnotationsDAO dao, int productInstanceId) throws JSONException {
        for (int i = 0; i < oilLevel.length(); i++) {
            JSONObject item = oilLevel.getJSONObject(i);

            item.put("local_id", item.getInt("index"));
            item.put("mileage_id", item.getInt("mileage_index"));
            // value becomes level again, undoing the level-to-value rename; water levels use the
            // same mapping.
            item.put("level", item.getInt("value"));

            OilLevelModel model = fromJson(item.toString(), OilLevelModel.class);
            model.setProductInstanceId(productInstanceId);
            dao.persistOilLevel(model);
        }
    }

    private void saveWaterLevel(JSONArray waterLevel, AnnotationsDAO dao, int productInstanceId) throws JSONException {
        for (int i = 0; i < waterLevel.length(); i++) {
            JSONObject item = waterLevel.getJSONObject(i);

            item.put("local_id", item.getInt("index"));
            item.put("mileage_id", item.getInt("mileage_index"));
            item.put("level", item.getInt("value"));

            WaterLevelModel model = fromJson(item.toString(), WaterLevelModel.class);
            model.setProductInstanceId(productInstanceId);
            dao.persistWaterLevel(model);
        }
    }

    /**
     * Mileage entries carry no mileage_index, so only the id is mapped back.
     */
    private void saveMileage(JSONArray mileage, AnnotationsDAO dao, int productInstanceId) throws JSONException {
        for (int i = 0; i < mileage.length(); i++) {
            JSONObject item = mileage.getJSONObject(i);
            item.put("local_id", item.getInt("index"));
            MileageModel model = fromJson(item.toString(), MileageModel.class);
            model.setProductInstanceId(productInstanceId);
            dao.persistMileage(model);
        }
    }

    /**
     * Sends only a mileage entry, with its own local id as mileage_index. Success means the reply
     * text contains "success" anywhere. Non-2xx statuses, I/O errors and JSON errors give false. A
     * model already saved remotely still sends a body holding only device_id.
     */
    public boolean persistMileage(int instanceId, MileageModel model) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(ApiEndpoints.getCustomerProduct() + "/" + instanceId + "/log");
        httpPut.addHeader("Authorization", getUserToken());
        httpPut.addHeader("Content-Type", "application/json");
        httpPut.addHeader("App-Version", BuildConfig.VERSION_NAME);

        try {
            JSONObject body = new JSONObject();

            body.put("device_id", getDeviceId());

            if (!model.isSavedRemotely()) {
                body.put("mileage", toJSONArray(model, model.getLocalId()));
            }

            StringEntity entity = new StringEntity(body.toString());
            httpPut.setEntity(entity);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpClient.execute(httpPut, responseHandler);
            return responseBody.contains("success");
        } catch (JSONException|IOException ignored) {
            return false;
        }
    }

    /**
     * Tells the server that these log items ("refuelling", "oil_change") are deleted, each through
     * its own delete-log address by its server id; items the server never got are skipped, and a
     * failed call is only ignored.
     */
    public void deleteLogItems(int instanceApiId, String logItemName, List<? extends AbstractEntity> items) {
        HttpClient httpClient = new DefaultHttpClient();
        for (AbstractEntity item : items) {
            if (!item.isSavedRemotely())
                continue;
            HttpDelete httpDelete = new HttpDelete(ApiEndpoints.getDeleteAnnotation(getDeviceId(),
                    instanceApiId, logItemName, String.valueOf(item.getApiId())));
            httpDelete.addHeader("Authorization", getUserToken());
            httpDelete.addHeader("App-Version", BuildConfig.VERSION_NAME);
            try {
                httpClient.execute(httpDelete, new BasicResponseHandler());
            } catch (IOException ignored) { }
        }
    }

    /**
     * Uploads one oil change under oil_change, using the model's mileage id as mileage_index, and
     * copies back the server id from the first element of the reply's oil_change array. Returns
     * null on JSON or I/O errors, including non-2xx statuses. A model already saved remotely is
     * sent with only device_id and comes back unchanged unless the reply still carries an
     * oil_change array.
     */
    public OilChangeModel persistOilChange(OilChangeModel model, int instanceId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(ApiEndpoints.getCustomerProduct() + "/" + instanceId + "/log");
        httpPut.addHeader("Authorization", getUserToken());
        httpPut.addHeader("Content-Type", "application/json");
        httpPut.addHeader("App-Version", BuildConfig.VERSION_NAME);

        try {
            JSONObject body = new JSONObject();
            body.put("device_id", getDeviceId());

            if (!model.isSavedRemotely()) {
                body.put("oil_change", toJSONArray(model, model.getMileageId()));
            }

            StringEntity entity = new StringEntity(body.toString());
            httpPut.setEntity(entity);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String responseBody = httpClient.execute(httpPut, responseHandler);
            if (isJson(responseBody)) {
                JSONObject response = new JSONObject(responseBody);
                response = response.getJSONObject("content");

                JSONArray currentTag = response.optJSONArray("oil_change");
                if (currentTag != null) {
                    JSONObject data = currentTag.getJSONObject(0);
                    int apiId = data.getInt("api_id");
                    model.setApiId(apiId);
                }

            }
        } catch (JSONException|IOException ignored) {
            model = null;
        }

        return model;
    }
}
