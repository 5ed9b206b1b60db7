/*
 * Reads fuel log rows of one product instance from the product_instance_fuel_log table, which
 * AnnotationsDAO writes and soft-deletes by setting active to 0. Every query maps rows through
 * cursorToFuelLog and returns them newest first. The queries differ in whether they filter on
 * active and on a date window.
 */
package com.zaldarex.dimmi.dashboard.annotations.dao;

import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.dao.EntityDAO;
import com.zaldarex.dimmi.model.instance.FuelLogModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FuelLogDAO extends EntityDAO {

    private static final String LOG_TAG = FuelLogDAO.class.getSimpleName();

    public FuelLogDAO(Context context) {
        super(context);
    }

    /**
     * Price, quantity and total are read as floats, fuelType as an int, and created from epoch
     * milliseconds.
     */
    private static FuelLogModel cursorToFuelLog(Cursor cursor) {
        FuelLogModel result = new FuelLogModel(cursor.getInt(cursor.getColumnIndex("productInstanceId")));

        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));
        result.setMileageId(cursor.getInt(cursor.getColumnIndex("mileageId")));

        result.setPricePerGallon(cursor.getFloat(cursor.getColumnIndex("price")));
        result.setQuantity(cursor.getFloat(cursor.getColumnIndex("quantity")));
        result.setTotal(cursor.getFloat(cursor.getColumnIndex("total")));
        result.setFuelType(cursor.getInt(cursor.getColumnIndex("fuelType")));
        result.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));

        return result;
    }

    /**
     * Returns active entries whose created time lies between startDate and the moment of the call,
     * both ends included. For example, with startDate set 30 days back, entries from the last 30
     * days come back, while entries dated after now are left out.
     */
    public List<FuelLogModel> fuelLogSince(Date startDate, int instanceId) {

        Date today = new Date();

        String sql = "SELECT * FROM product_instance_fuel_log WHERE productInstanceId="
                + instanceId
                + " AND  active = 1 AND  created <= " + today.getTime() +
                " AND created >= " + startDate.getTime() +
                " ORDER BY created DESC";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        LinkedList<FuelLogModel> result = new LinkedList<>();

        while (cursor.moveToNext()) {
            FuelLogModel fuelLog = cursorToFuelLog(cursor);
            result.add(fuelLog);
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the newest entry regardless of the active flag, or null when the instance has none.
     * Equal created times are resolved by the higher id.
     */
    public FuelLogModel findCurrentFuelLog(int instanceId) {

        String sql = "SELECT * FROM product_instance_fuel_log WHERE productInstanceId="
                + instanceId
                + " ORDER BY created DESC, id DESC LIMIT 1;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                return cursorToFuelLog(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Lists only entries with active=1. The list is presized from the cursor's row count.
     */
    public List<FuelLogModel> findActiveFuellingByInstanceId(int instanceId) {

        String sql = "SELECT * FROM product_instance_fuel_log WHERE productInstanceId="
                + instanceId
                + " AND active=1 ORDER BY created DESC;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        List<FuelLogModel> result = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            FuelLogModel fuelLog = cursorToFuelLog(cursor);
            result.add(fuelLog);
        }

        cursor.close();

        return result;
    }

    /**
     * Lists only soft-deleted entries (active=0), newest first.
     */
    public List<FuelLogModel> findInactiveByInstanceId(int instanceId) {

        String sql = "SELECT * FROM product_instance_fuel_log WHERE productInstanceId="
                + instanceId
                + " and active=0 ORDER BY created DESC;";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        List<FuelLogModel> result = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            FuelLogModel fuelLog = cursorToFuelLog(cursor);
            result.add(fuelLog);
        }

        cursor.close();

        return result;
    }
}
