/*
 * Stores and loads a vehicle's annotation records (mileage, oil level, water level, tire pressure,
 * fuel log and oil change) in SQLite tables keyed by product instance id, using the database
 * handle inherited from EntityDAO. Each record type has a ContentValues mapper for writes, a
 * cursor mapper for reads, and a persist method. Each persist method updates by local id, inserts
 * when no row matched, and writes a newly assigned local id back into the model. persist and
 * getAnnotations combine the per-type methods into a single AnnotationsModel. Fuel log reads go
 * through FuelLogDAO. findAllOilChanges runs its queries off the main thread and reports to a
 * listener.
 */
package com.zaldarex.dimmi.dashboard.annotations.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.zaldarex.dimmi.dao.EntityDAO;
import com.zaldarex.dimmi.dashboard.annotations.TirePressureModel;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeModel;
import com.zaldarex.dimmi.dashboard.annotations.oilchange.OilChangeModelResult;
import com.zaldarex.dimmi.model.instance.AnnotationsModel;
import com.zaldarex.dimmi.model.instance.FuelLogModel;
import com.zaldarex.dimmi.model.instance.MileageModel;
import com.zaldarex.dimmi.model.instance.OilLevelModel;
import com.zaldarex.dimmi.model.instance.WaterLevelModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationsDAO extends EntityDAO {

    public AnnotationsDAO(Context context) {
        super(context);
    }


    /**
     * Rebuilds a mileage entry from the current cursor row by column name. The instance id goes in
     * through the constructor, and the created column holds epoch milliseconds that are turned
     * back into a Date.
     */
    private MileageModel cursorToMileage(Cursor cursor) {
        MileageModel result = new MileageModel(cursor.getInt(cursor.getColumnIndex("productInstanceId")));

        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));
        result.setValue(cursor.getInt(cursor.getColumnIndex("mileage")));
        result.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));

        return result;
    }

    /**
     * The id is only put when the model already has a local id, so a first insert lets SQLite
     * assign one. The apiId is only put once the entry exists remotely. getCreated must be
     * non-null because getTime is called on it. The other toContent methods follow the same
     * pattern.
     */
    private ContentValues mileageToContent(MileageModel model) {
        ContentValues cv = new ContentValues();

        if (model.isSavedLocally())
            cv.put("id", model.getLocalId());
        if (model.isSavedRemotely())
            cv.put("apiId", model.getApiId());
        cv.put("productInstanceId", model.getProductInstanceId());
        cv.put("mileage", model.getValue());
        cv.put("created", model.getCreated().getTime());

        return cv;
    }

    /**
     * Newest by created, with id breaking ties, like the other findCurrent methods. With no rows it
     * returns an empty MileageModel for the instance rather than null, unlike the others.
     */
    private MileageModel findCurrentMileage(int instanceId) {
        String sql = "SELECT * FROM product_instance_mileage WHERE productInstanceId="
                + instanceId
                + " ORDER BY created DESC, id DESC;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToMileage(cursor);
            }
            return new MileageModel(instanceId);
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads every mileage entry of the instance into a map keyed by local id. If two rows had the
     * same id, the later one would replace the earlier one. The map is handed to
     * OilChangeModelResult together with the oil changes.
     */
    private Map<Integer, MileageModel> findAllMileages(int instanceId) {
        String sql = "SELECT * FROM product_instance_mileage WHERE productInstanceId="
                + instanceId
                + " ORDER BY id DESC;";

        Map<Integer, MileageModel> result = new HashMap<>();

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            while (cursor.moveToNext()) {
                MileageModel item = cursorToMileage(cursor);
                result.put(item.getLocalId(), item);
            }
        } finally {
            cursor.close();
        }

        return result;
    }


    /**
     * Upserts one mileage entry. A model with a local id is updated in place, and a model without
     * one is inserted and receives the new id, so a second call with the same object takes the
     * update branch.
     */
    public MileageModel persistMileage(MileageModel model) {

        ContentValues cv = mileageToContent(model);

        if (model.isSavedLocally()) {
            int affectedRows = mDatabase.update(
                    "product_instance_mileage",
                    cv,
                    "id=" + model.getLocalId(),
                    null);

            // No row matched the stored id, for example because id 7 was deleted meanwhile. The
            // values still contain id 7, so the insert recreates the row under that same id.
            if (affectedRows < 1) {
                mDatabase.insert("product_instance_mileage", null, cv);
            }

        } else {
            // insert returns the new row id as a long, which is narrowed to int here to match the
            // model's local id type.
            int localId = (int) mDatabase.insert("product_instance_mileage", null, cv);
            model.setLocalId(localId);
        }

        return model;
    }


    // ------------------------------- oil level ---------------------------------

    private ContentValues oilLevelToContent(OilLevelModel model) {
        ContentValues cv = new ContentValues();

        if (model.isSavedLocally())
            cv.put("id", model.getLocalId());
        if (model.isSavedRemotely())
            cv.put("apiId", model.getApiId());
        cv.put("mileageId", model.getMileageId());
        cv.put("productInstanceId", model.getProductInstanceId());
        cv.put("level", model.getLevel());
        cv.put("created", model.getCreated().getTime());

        return cv;
    }

    private OilLevelModel cursorToOilLevel(Cursor cursor) {
        OilLevelModel result = new OilLevelModel(cursor.getInt(cursor.getColumnIndex("productInstanceId")));

        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));

        result.setMileageId(cursor.getInt(cursor.getColumnIndex("mileageId")));
        result.setLevel(cursor.getInt(cursor.getColumnIndex("level")));

        result.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));

        return result;
    }

    /**
     * Returns the newest oil reading or null. When two readings share the same created
     * millisecond, id DESC picks the later-inserted row, for example id 12 over id 11, and LIMIT 1
     * keeps only that row.
     */
    private OilLevelModel findCurrentOilLevel(int instanceId) {
        String sql = "SELECT * FROM product_instance_oil_level WHERE productInstanceId="
                + instanceId
                + " ORDER BY created DESC, id DESC LIMIT 1;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToOilLevel(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }


    public OilLevelModel persistOilLevel(OilLevelModel model) {

        ContentValues cv = oilLevelToContent(model);

        if (model.isSavedLocally()) {
            int affectedRows = mDatabase.update(
                    "product_instance_oil_level",
                    cv,
                    "id=" + model.getLocalId(),
                    null);

            if (affectedRows < 1) {
                mDatabase.insert("product_instance_oil_level", null, cv);
            }

        } else {
            int localId = (int) mDatabase.insert("product_instance_oil_level", null, cv);
            model.setLocalId(localId);
        }

        return model;
    }


    /**
     * Same layout as oilLevelToContent, written to the water level table.
     */
    private ContentValues waterLevelToContent(WaterLevelModel model) {
        ContentValues cv = new ContentValues();

        if (model.isSavedLocally())
            cv.put("id", model.getLocalId());
        if (model.isSavedRemotely())
            cv.put("apiId", model.getApiId());
        cv.put("mileageId", model.getMileageId());
        cv.put("productInstanceId", model.getProductInstanceId());
        cv.put("level", model.getLevel());
        cv.put("created", model.getCreated().getTime());

        return cv;
    }

    private WaterLevelModel cursorToWaterLevel(Cursor cursor) {
        WaterLevelModel result = new WaterLevelModel(cursor.getInt(cursor.getColumnIndex("productInstanceId")));

        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));

        result.setMileageId(cursor.getInt(cursor.getColumnIndex("mileageId")));
        result.setLevel(cursor.getInt(cursor.getColumnIndex("level")));

        result.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));

        return result;
    }

    /**
     * Same update-then-insert sequence as persistMileage, on the water level table.
     */
    public WaterLevelModel persistWaterLevel(WaterLevelModel model) {

        ContentValues cv = waterLevelToContent(model);

        if (model.isSavedLocally()) {
            int affectedRows = mDatabase.update(
                    "product_instance_water_level",
                    cv,
                    "id=" + model.getLocalId(),
                    null);

            if (affectedRows < 1) {
                mDatabase.insert("product_instance_water_level", null, cv);
            }

        } else {
            int localId = (int) mDatabase.insert("product_instance_water_level", null, cv);
            model.setLocalId(localId);
        }

        return model;
    }

    /**
     * Returns null when nothing is recorded. The cursor is closed on both paths.
     */
    private WaterLevelModel findCurrentWaterLevel(int instanceId) {
        String sql = "SELECT * FROM product_instance_water_level WHERE productInstanceId="
                + instanceId
                + " ORDER BY created DESC, id DESC LIMIT 1;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToWaterLevel(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Inserts a tire pressure row for the given instance and mileage only when none exists for
     * that pair. The created time is set to the current time rather than taken from a model.
     */
    private void createTirePressureCheckRecord(int mileageId, int productInstanceId) {

        String sql = "SELECT * FROM product_instance_tire_pressure WHERE productInstanceId=" + productInstanceId + " AND mileageId=" + mileageId;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        // getCount reports how many rows matched. Any count above zero means the pair is already
        // recorded, so nothing is inserted.
        if (cursor.getCount() <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("mileageId", mileageId);
            cv.put("productInstanceId", productInstanceId);
            cv.put("created", new Date().getTime());
            mDatabase.insert("product_instance_tire_pressure", null, cv);
        }
    }

    /**
     * Upserts a fuel log entry with the same sequence as persistMileage. Reads of these rows are
     * done by FuelLogDAO.
     */
    public FuelLogModel persistFuelLog(FuelLogModel model) {
        ContentValues cv = fuelLogToContent(model);

        if (model.isSavedLocally()) {
            int affectedRows = mDatabase.update(
                    "product_instance_fuel_log",
                    cv,
                    "id=" + model.getLocalId(),
                    null);

            if (affectedRows < 1) {
                mDatabase.insert("product_instance_fuel_log", null, cv);
            }

        } else {
            int localId = (int) mDatabase.insert("product_instance_fuel_log", null, cv);
            model.setLocalId(localId);
        }

        return model;
    }

    /**
     * The price column receives getPricePerGallon. The active column is not written, so an update
     * leaves an earlier soft delete in place.
     */
    private ContentValues fuelLogToContent(FuelLogModel model) {
        ContentValues cv = new ContentValues();

        if (model.isSavedLocally())
            cv.put("id", model.getLocalId());
        if (model.isSavedRemotely())
            cv.put("apiId", model.getApiId());
        cv.put("mileageId", model.getMileageId());
        cv.put("productInstanceId", model.getProductInstanceId());
        cv.put("price", model.getPricePerGallon());
        cv.put("quantity", model.getQuantity());
        cv.put("total", model.getTotal());
        cv.put("fuelType", model.getFuelType());
        cv.put("created", model.getCreated().getTime());

        return cv;
    }

    /**
     * Writes only the shared fields and the instance id. Unlike createTirePressureCheckRecord, no
     * mileageId is set.
     */
    private ContentValues tirePressureToContent(TirePressureModel model) {
        ContentValues cv = new ContentValues();

        if (model.isSavedLocally())
            cv.put("id", model.getLocalId());
        if (model.isSavedRemotely())
            cv.put("apiId", model.getApiId());
        cv.put("created", model.getCreated().getTime());
        cv.put("productInstanceId", model.getProductInstanceId());

        return cv;
    }

    /**
     * Same update-then-insert sequence as persistMileage, on the tire pressure table.
     */
    public TirePressureModel persistTirePressure(TirePressureModel model) {
        ContentValues cv = tirePressureToContent(model);

        if (model.isSavedLocally()) {
            int affectedRows = mDatabase.update(
                    "product_instance_tire_pressure",
                    cv,
                    "id=" + model.getLocalId(),
                    null);

            if (affectedRows < 1) {
                mDatabase.insert("product_instance_tire_pressure", null, cv);
            }

        } else {
            int localId = (int) mDatabase.insert("product_instance_tire_pressure", null, cv);
            model.setLocalId(localId);
        }

        return model;
    }


    /**
     * Delegates to a new FuelLogDAO built from the same context. That query does not filter on
     * active, so a soft-deleted entry can still come back as current.
     */
    private FuelLogModel findCurrentFuelLog(int instanceId) {

        FuelLogDAO dao = new FuelLogDAO(getContext());
        return dao.findCurrentFuelLog(instanceId);
    }

    /**
     * Persists the annotation parts one after another and puts each stored copy back into the
     * model. The mileage part is always persisted, so getCurrentMileage and its created date must
     * be non-null.
     */
    public AnnotationsModel persist(AnnotationsModel model) {

        MileageModel mileage = model.getCurrentMileage();
        model.updateMileage(persistMileage(mileage));

        // Oil level, water level, tire pressure and fuel log are each optional and are skipped
        // when null.
        if (model.getCurrentOilLevel() != null) {
            model.updateOilLevel(persistOilLevel(model.getCurrentOilLevel()));
        }

        if (model.getCurrentWaterLevel() != null) {
            model.updateWaterLevel(persistWaterLevel(model.getCurrentWaterLevel()));
        }

        if (model.getTirePressure() != null) {
            model.updateTirePressure(persistTirePressure(model.getTirePressure()));
        }

        if (model.getCurrentFuelLog() != null) {
            model.logFuel(persistFuelLog(model.getCurrentFuelLog()));
        }
        return model;
    }

    /**
     * Builds a fresh AnnotationsModel from the newest row of each annotation type. The mileage
     * part is never null, because findCurrentMileage falls back to an empty model. The other four
     * parts are passed through as null when the instance has no rows for them.
     */
    public AnnotationsModel getAnnotations(int instanceId) {
        AnnotationsModel result = new AnnotationsModel();

        result.updateMileage(findCurrentMileage(instanceId));
        result.updateOilLevel(findCurrentOilLevel(instanceId));
        result.updateWaterLevel(findCurrentWaterLevel(instanceId));
        result.updateTirePressure(findCurrentTirePressure(instanceId));
        result.logFuel(findCurrentFuelLog(instanceId));

        return result;
    }

    /**
     * Returns the first row ordered by created alone, or null when the instance has none. Unlike
     * the other lookups, there is no id tie-break.
     */
    private TirePressureModel findCurrentTirePressure(int instanceId) {
        String sql = "SELECT * FROM product_instance_tire_pressure WHERE productInstanceId="
                + instanceId
                + " ORDER BY created DESC;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToTirePressure(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Only the created time, instance id, local id and apiId are read, matching what
     * tirePressureToContent writes.
     */
    private TirePressureModel cursorToTirePressure(Cursor cursor) {

        TirePressureModel result = new TirePressureModel();
        result.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));
        result.setProductInstanceId(cursor.getInt(cursor.getColumnIndex("productInstanceId")));

        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));

        return result;
    }

    /**
     * Soft delete: the row stays in the table with active set to 0. FuelLogDAO's active queries
     * then skip it, and findInactiveByInstanceId lists it.
     */
    public void delete(FuelLogModel model) {
        String sql = "UPDATE product_instance_fuel_log SET active=0 WHERE id=" + model.getLocalId();

        mDatabase.execSQL(sql);
    }

    /**
     * The oil_change table has no active flag, so the row itself is removed.
     */
    public void delete(OilChangeModel model) {
        mDatabase.delete("oil_change", "id=?", new String[]{String.valueOf(model.getLocalId())});
    }

    /**
     * The oil_change table uses snake_case column names (api_id, mileage_id, product_instance_id),
     * unlike the camelCase columns of the other tables. nextChangeIn is stored alongside the
     * mileage id.
     */
    private ContentValues oilChangeToContent(OilChangeModel model) {
        ContentValues cv = new ContentValues();

        if (model.isSavedLocally())
            cv.put("id", model.getLocalId());
        if (model.isSavedRemotely())
            cv.put("api_id", model.getApiId());
        cv.put("mileage_id", model.getMileageId());
        cv.put("next_change_in", model.getNextChangeIn());
        cv.put("product_instance_id", model.getProductInstanceId());
        cv.put("created", model.getCreated().getTime());

        return cv;
    }

    /**
     * Same update-then-insert sequence as the other persist methods, but it returns nothing.
     * Callers read the new local id from the model they passed in.
     */
    public void persistOilChange(OilChangeModel model) {

        ContentValues cv = oilChangeToContent(model);

        if (model.isSavedLocally()) {
            int affectedRows = mDatabase.update(
                    "oil_change",
                    cv,
                    "id=" + model.getLocalId(),
                    null);

            if (affectedRows < 1) {
                mDatabase.insert("oil_change", null, cv);
            }

        } else {
            int localId = (int) mDatabase.insert("oil_change", null, cv);
            model.setLocalId(localId);
        }
    }

    /**
     * Loads every mileage entry and every oil change of the instance on a background thread. The
     * combined result is delivered to the optional listener.
     */
    public void findAllOilChanges(
            final int instanceId,
            @Nullable final OnFinishLoading<OilChangeModelResult> listener) {

        // doInBackground runs on a worker thread and onPostExecute runs on the main thread. The
        // listener is therefore called on the main thread.
        new AsyncTask<Void, Void, OilChangeModelResult>() {

            @Override
            protected OilChangeModelResult doInBackground(Void... params) {

                // All mileages of the instance are loaded first, so the result carries them
                // alongside the oil changes, newest oil change first.
                Map<Integer, MileageModel> mileages = findAllMileages(instanceId);
                List<OilChangeModel> oilChanges = new ArrayList<>();

                String sql = "SELECT * FROM oil_change WHERE product_instance_id="
                        + instanceId
                        + " ORDER BY created DESC;";

                Cursor cursor = mDatabase.rawQuery(sql, null);

                try {
                    while (cursor.moveToNext()) {
                        oilChanges.add(cursorToOilChange(cursor));
                    }
                } finally {
                    cursor.close();
                }

                return new OilChangeModelResult(oilChanges, mileages);
            }

            @Override
            protected void onPostExecute(OilChangeModelResult result) {
                // With a null listener the query still runs, but the result is dropped.
                if (listener != null) {
                    listener.onFinish(result);
                }
            }
        }.execute();
    }

    /**
     * Returns the newest oil change by created, with id breaking ties, or null when the instance
     * has none.
     */
    public OilChangeModel findLastOilChange(int instanceId) {
        String sql = "SELECT * FROM oil_change WHERE product_instance_id="
                + instanceId
                + " ORDER BY created DESC, id DESC LIMIT 1;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToOilChange(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Reads the snake_case oil_change columns and converts created from epoch milliseconds back to
     * a Date.
     */
    private OilChangeModel cursorToOilChange(Cursor cursor) {
        OilChangeModel result = new OilChangeModel();
        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("api_id")));
        result.setMileageId(cursor.getInt(cursor.getColumnIndex("mileage_id")));
        result.setNextChangeIn(cursor.getInt(cursor.getColumnIndex("next_change_in")));
        result.setProductInstanceId(cursor.getInt(cursor.getColumnIndex("product_instance_id")));
        result.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));
        return result;
    }

    /**
     * Runs the same query as findCurrentMileage, but returns null instead of an empty model when
     * the instance has no mileage.
     */
    public MileageModel findMileage(int instanceId) {
        String sql = "SELECT * FROM product_instance_mileage WHERE productInstanceId="
                + instanceId
                + " ORDER BY created DESC, id DESC;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToMileage(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Looks a mileage entry up by its local id, returning null when no row has that id.
     */
    public MileageModel findMileageById(int mileageId) {
        String sql = "SELECT * FROM product_instance_mileage WHERE id="
                + mileageId
                + " ORDER BY id DESC;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToMileage(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }
}
