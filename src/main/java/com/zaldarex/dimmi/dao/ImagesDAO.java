/*
 * Stores a set of image URLs in "images", a default image plus six sized variants, with each row
 * tied to a product or a store by local id. ProductDAO writes a product's images right after
 * inserting the product, and reads them back while loading it. Both lookups return the first
 * matching row, or null when there is none.
 */
package com.zaldarex.dimmi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.model.ImageLinks;

public class ImagesDAO extends EntityDAO {

    public ImagesDAO(Context context) {
        super(context);
    }

    /**
     * A productId or storeId is stored only when it is positive, so 0 means "not linked" and the
     * column stays unset. getImageDimensions must not be null.
     */
    private ContentValues modelToContent(ImageLinks model) {
        ContentValues cv = new ContentValues();
        if (model.isSavedLocally()) {
            cv.put("id", model.getLocalId());
        }

        int productId = model.getProductId();
        if(productId > 0) {
            cv.put("productId", model.getProductId());
        }

        int storeId = model.getStoreId();
        if(storeId > 0) {
            cv.put("storeId", model.getStoreId());
        }

        cv.put("thumbnail", model.getImageDimensions().getThumbnail());
        cv.put("imageDefault", model.getImageDefault());
        cv.put("logoAndroidSmall", model.getImageDimensions().getLogoAndroidSmall());
        cv.put("logoAndroidMedium", model.getImageDimensions().getLogoAndroidMedium());
        cv.put("logoAndroidLarge", model.getImageDimensions().getLogoAndroidLarge());
        cv.put("thumbnailAdminAvatar", model.getImageDimensions().getThumbnailAdminAvatar());
        cv.put("thumbnailStore", model.getImageDimensions().getThumbnailStore());
        return cv;
    }

    /**
     * A NULL productId or storeId reads back as 0 through getInt. That matches the positive-only
     * rule in modelToContent, so an unlinked id survives a round trip as 0.
     */
    private ImageLinks cursorToModel(Cursor cursor) {
        ImageLinks result = new ImageLinks();
        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setProductId(cursor.getInt(cursor.getColumnIndex("productId")));
        result.setStoreId(cursor.getInt(cursor.getColumnIndex("storeId")));
        result.setImageDefault(cursor.getString(cursor.getColumnIndex("imageDefault")));
        result.getImageDimensions().setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
        result.getImageDimensions().setLogoAndroidSmall(cursor.getString(cursor.getColumnIndex("logoAndroidSmall")));
        result.getImageDimensions().setLogoAndroidMedium(cursor.getString(cursor.getColumnIndex("logoAndroidMedium")));
        result.getImageDimensions().setLogoAndroidLarge(cursor.getString(cursor.getColumnIndex("logoAndroidLarge")));
        result.getImageDimensions().setThumbnailAdminAvatar(cursor.getString(cursor.getColumnIndex("thumbnailAdminAvatar")));
        result.getImageDimensions().setThumbnailStore(cursor.getString(cursor.getColumnIndex("thumbnailStore")));
        return result;
    }

    /**
     * Updates by local id, or inserts and stores the new row id on the model; that id is -1 if the
     * insert fails.
     */
    public ImageLinks persist(ImageLinks model) {
        ContentValues cv = modelToContent(model);
        if(model.isSavedLocally()) {
            mDatabase.update("images",
                    cv,
                    "id=" + model.getLocalId(),
                    null);
        } else {
            int localId = (int)mDatabase.insert("images",
                    null,
                    cv);
            model.setLocalId(localId);
        }

        return model;
    }

    /**
     * Only the first matching row is used. The finally block closes the cursor even if mapping the
     * row throws.
     */
    public ImageLinks findByProductLocalId(int productId){
        String sql = "SELECT * FROM images WHERE productId=" + productId;
        Cursor cursor = null;
        ImageLinks links = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            if(cursor.moveToFirst()){
                links = cursorToModel(cursor);
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return links;
    }

    /**
     * Works like findByProductLocalId, but matches on the store's local id.
     */
    public ImageLinks findByStoreLocalId(int storeId){
        String sql = "SELECT * FROM images WHERE storeId=" + storeId;
        Cursor cursor = null;
        ImageLinks links = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            if(cursor.moveToFirst()){
                links = cursorToModel(cursor);
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return links;
    }
}
