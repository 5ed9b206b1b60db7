/*
 * Stores tire pressure records in the product_instance_tire_pressure table and reads them back,
 * using the mDatabase handle inherited from EntityDAO. persist turns a model into column values
 * and either updates the row with its local id or inserts a new row, then returns the same model.
 * findById reads one row by local id and rebuilds a model from the cursor columns.
 */
package com.zaldarex.dimmi.dashboard.annotations.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.dao.EntityDAO;
import com.zaldarex.dimmi.dashboard.annotations.TirePressureModel;

import java.util.Date;

public class TirePressureDAO extends EntityDAO {
    public TirePressureDAO(Context context) {
        super(context);
    }

    /**
     * The id and apiId columns are filled only when the model reports being saved locally or
     * remotely, so a fresh record leaves both out of the insert. The created date is stored as
     * epoch milliseconds.
     */
    private ContentValues tirePressureToContent(TirePressureModel model) {
        ContentValues cv = new ContentValues();

        if(model.isSavedLocally()) {
            cv.put("id", model.getLocalId());
        }
        if(model.isSavedRemotely()) {
            cv.put("apiId", model.getApiId());
        }
        cv.put("created", model.getCreated()
                .getTime());
        cv.put("productInstanceId", model.getProductInstanceId());

        return cv;
    }

    public TirePressureModel persist(TirePressureModel model) {
        ContentValues cv = tirePressureToContent(model);
        if(model.isSavedLocally()) {
            // When no row matches the local id, the same values are inserted again, and they
            // include that id, so the row comes back under its old local id.
            int rows = mDatabase.update("product_instance_tire_pressure", cv, "id=" + model.getLocalId(), null);
            if(rows < 1) {
                mDatabase.insert("product_instance_tire_pressure",null,cv);
            }
        }
        else {
            // SQLiteDatabase.insert returns the new row id as a long. It is narrowed to int and
            // written into the model so later calls take the update branch.
            int localId = (int)mDatabase.insert("product_instance_tire_pressure",null,cv);
            model.setLocalId(localId);
        }

        return model;
    }

    private TirePressureModel cursorToTirePressure(Cursor cursor) {
        TirePressureModel result = new TirePressureModel();
        result.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));
        result.setProductInstanceId(cursor.getInt(cursor.getColumnIndex("productInstanceId")));
        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));

        return result;
    }

    public TirePressureModel findById(int localId) {
        String sql = "SELECT * FROM product_instance_tire_pressure WHERE "+
                "id="+localId+
                " ORDER BY created DESC;";

        Cursor cursor = mDatabase.rawQuery(sql,null);

        // An empty cursor is closed before throwing, so a missing id does not leak the cursor.
        if(!cursor.moveToFirst()) {
            cursor.close();
            throw new RuntimeException(String.format("Tire pressure with localId %d not found.",localId));
        }

        TirePressureModel result = cursorToTirePressure(cursor);
        cursor.close();

        return result;
    }
}
