/*
 * Keeps named model variations in "variations", each keyed by its api id and pointing at a product
 * by local id. persist upserts one variation by api id. getVariations returns all the variations
 * of one product as a map from api id to name, which ProductDAO attaches to the products it loads.
 */
package com.zaldarex.dimmi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class VariationsDAO extends EntityDAO {

    public VariationsDAO(Context context) {
        super(context);
    }

    /**
     * Upserts by apiId only, so a variation with the same apiId under another product is moved to
     * this one.
     */
    public void persist(int apiId, String name, int productLocalId) {
        final String table = "variations";

        ContentValues cv = new ContentValues();
        cv.put("apiId", apiId);
        cv.put("name", name);
        cv.put("productId", productLocalId);

        if(isSavedLocally(apiId)) {
            mDatabase.update(table, cv, "apiId = ?", new String[]{Integer.toString(apiId)});
        } else {
            mDatabase.insert(table, null, cv);
        }
    }

    /**
     * Only the row count is needed, so the query selects just apiId; any match makes the variation
     * count as stored.
     */
    private boolean isSavedLocally(int apiId) {
        boolean result = false;
        Cursor cursor = mDatabase.query(
                "variations", new String[]{"apiId"}, "apiId = ?", new String[]{Integer.toString(apiId)},
                null, null, null
        );

        try {
            result = cursor.getCount() > 0;
        } finally {
            cursor.close();
        }

        return result;
    }

    private Cursor getSelectionByCarId(int carModelId){
        Cursor cursor = mDatabase.query("variations", new String[]{"apiId", "name"}, "productId = ?", new String[]{Integer.toString(carModelId)},
                null, null, null);
        return cursor;
    }

    public Map<Integer, String> getVariations(int carModelId){
        Cursor cursor = getSelectionByCarId(carModelId);

        int indexApiId = cursor.getColumnIndex("apiId");
        int indexName = cursor.getColumnIndex("name");

        // The map is presized to the row count. If two rows under one product share an api id, the
        // one read last wins.
        Map<Integer, String> result = new HashMap<>(cursor.getCount());
        while(cursor.moveToNext()) {
            int key = cursor.getInt(indexApiId);
            String name = cursor.getString(indexName);
            result.put(key, name);
        }
        cursor.close();

        return result;
    }
}
