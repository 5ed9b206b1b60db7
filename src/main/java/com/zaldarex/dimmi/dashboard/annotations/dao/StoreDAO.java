/*
 * Saves and loads stores in the stores table. The store's brand is flattened into brandId and
 * brand columns and rebuilt as a BrandModel on read. Image links live in ImagesDAO, keyed by the
 * store's local id. They are written only when a store is first inserted and are read back each
 * time a store row is mapped.
 */
package com.zaldarex.dimmi.dashboard.annotations.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.dao.EntityDAO;
import com.zaldarex.dimmi.dao.ImagesDAO;
import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.model.BrandModel;
import com.zaldarex.dimmi.model.ImageLinks;

public class StoreDAO extends EntityDAO {

    public StoreDAO(Context context) {
        super(context);
    }

    /**
     * No id column is put, so inserts get a new row id and updates keep the current one. getBrand
     * must be non-null.
     */
    private ContentValues modelToContent(StoreModel model) {
        ContentValues result = new ContentValues();

        result.put("apiId", model.getApiId());
        result.put("name", model.getName());
        result.put("description", model.getDescription());
        result.put("email", model.getEmail());
        result.put("phone", model.getPhone());

        result.put("brandId", model.getBrand().getApiId());
        result.put("brand", model.getBrand().getName());

        result.put("address", model.getAddress());

        return result;
    }

    /**
     * Each mapped row also runs an ImagesDAO lookup for the store's images, so reading a store
     * costs a second query.
     */
    private StoreModel cursorToModel(Cursor cursor) {

        StoreModel store = new StoreModel();

        store.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        store.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));
        store.setName(cursor.getString(cursor.getColumnIndex("name")));
        store.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        store.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        store.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        store.setAddress(cursor.getString(cursor.getColumnIndex("address")));

        ImagesDAO imagesDAO = new ImagesDAO(getContext());
        ImageLinks images = imagesDAO.findByStoreLocalId(store.getLocalId());

        store.setImageURLs(images);

        int brandId = cursor.getInt(cursor.getColumnIndex("brandId"));
        String brandName = cursor.getString(cursor.getColumnIndex("brand"));

        store.setBrand(new BrandModel(brandId, brandName));

        return store;
    }

    public StoreModel findByLocalId(int localId) {
        String sql = "SELECT * FROM stores WHERE id = ?;";

        // The local id is bound as a selection argument rather than concatenated into the SQL.
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{Integer.toString(localId)});
        try {
            if (cursor.moveToFirst()) {
                return cursorToModel(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * An existing store is only updated, without a fallback insert and without touching its
     * images. A new store is inserted first, so its local id exists before the images are tagged
     * with it and persisted.
     */
    public StoreModel persist(StoreModel store) {
        ContentValues cv = modelToContent(store);

        if (store.isSavedLocally()) {
            mDatabase.update("stores",
                    cv,
                    "id=" + store.getLocalId(),
                    null);
        } else {
            int localId = (int) mDatabase.insert("stores", null, cv);
            store.setLocalId(localId);

            ImageLinks images = store.getImageURLs();

            if (images != null) {
                ImagesDAO imagesDAO = new ImagesDAO(getContext());
                images.setStoreId(localId);

                imagesDAO.persist(images);
            }
        }

        return store;
    }

}
