/*
 * Stores a customer's car (plate, year, color, variation api id, VIN) in "product_instances",
 * linked to a products row by local id. Writing resolves the product first: an unsaved product is
 * looked up by api id and inserted only when it is absent, so one products row can serve many
 * cars. Reading rebuilds the product for each row through ProductDAO, while findAll replaces it
 * with an entry from a cache the caller supplies. OccurrenceDAO and UserDAO use persist to get
 * local ids for the instances they reference.
 */
package com.zaldarex.dimmi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.model.ProductModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerCarDAO extends EntityDAO {

    public CustomerCarDAO(Context context) {
        super(context);
    }

    /**
     * getProduct must not be null. Only the resolved product's local id goes into the row; the
     * instance keeps its own product reference.
     */
    private ContentValues modelToContent(ProductInstanceModel productInstanceModel) {
        ContentValues cv = new ContentValues();
        cv.put("apiId", productInstanceModel.getApiId());

        ProductModel productModel = productInstanceModel.getProduct();
        if(!productModel.isSavedLocally()) {
            productModel = persistOrGetFromDatabase(productModel);
        }

        cv.put("productId", productModel.getLocalId());

        cv.put("plate", productInstanceModel.getPlate());
        cv.put("year", productInstanceModel.getYear());
        cv.put("color", productInstanceModel.getColor());
        cv.put("productVariationId", productInstanceModel.getVariationApiId());
        cv.put("vin", productInstanceModel.getVin());
        return cv;
    }

    /**
     * The update's result is not checked, so if no row has that id, nothing is written.
     */
    public ProductInstanceModel persist(ProductInstanceModel productInstance) {
        ContentValues cv = modelToContent(productInstance);
        if(productInstance.isSavedLocally()) {
            mDatabase.update("product_instances", cv, "id=" + productInstance.getLocalId(), null);
        } else {
            // insert returns -1 on failure, and that value becomes the local id.
            int localId = (int)mDatabase.insert("product_instances", null, cv);
            productInstance.setLocalId(localId);
        }
        return productInstance;
    }

    /**
     * Each element is persisted in place, and the list must support set. Persisting one instance
     * at a time means a failure partway leaves the earlier instances already written.
     */
    public List<ProductInstanceModel> persist(List<ProductInstanceModel> productInstances) {
        for(int i=0; i < productInstances.size(); i++){
            ProductInstanceModel item = productInstances.get(i);
            item = persist(item);
            productInstances.set(i, item);
        }
        return productInstances;
    }

    private ProductModel findProductByLocalId(int localId){
        ProductDAO productDAO = new ProductDAO(getContext());
        return productDAO.findByLocalId(localId);
    }

    /**
     * Returns the first stored product with the same api id. A new row is inserted only when none
     * exists, so repeated calls do not duplicate a product.
     */
    private ProductModel persistOrGetFromDatabase(ProductModel productModel){
        ProductDAO productDAO = new ProductDAO(getContext());
        ProductModel savedModel = productDAO.findByApiId(productModel.getApiId());

        if(savedModel == null){
            savedModel = productDAO.persist(productModel);
        }

        return savedModel;
    }

    /**
     * Each row triggers another products query through findProductByLocalId, and that query also
     * loads the product's images and variations.
     */
    private ProductInstanceModel cursorToModel(Cursor cursor) {
        int productId = cursor.getInt(cursor.getColumnIndex("productId"));
        ProductModel product = findProductByLocalId(productId);

        ProductInstanceModel result = new ProductInstanceModel(product);
        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));
        result.setPlate(cursor.getString(cursor.getColumnIndex("plate")));
        result.setYear(cursor.getString(cursor.getColumnIndex("year")));
        result.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        result.setVariationApiId(cursor.getInt(cursor.getColumnIndex("productVariationId")));
        result.setVin(cursor.getString(cursor.getColumnIndex("vin")));

        return result;
    }

    /**
     * The product loaded by cursorToModel is replaced with the cache entry, which is null when the
     * cache lacks that productId.
     */
    public List<ProductInstanceModel> findAll(Map<Integer, ProductModel> productCache){
        List<ProductInstanceModel> instanceModels = new ArrayList<>();

        // Rows come newest local id first.
        String sql = "SELECT * FROM product_instances ORDER BY id DESC;";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()){
            ProductInstanceModel instanceModel = cursorToModel(cursor);
            instanceModel.setProduct(productCache.get(cursor.getInt(
                    cursor.getColumnIndex("productId"))
            ));
            instanceModels.add(instanceModel);
        }
        cursor.close();

        return instanceModels;
    }

    /**
     * Returns null when no row matches.
     */
    public ProductInstanceModel findByLocalId(int localId){
        String sql = "SELECT * FROM product_instances pi " +
                "WHERE pi.id = " + Integer.toString(localId);
        Cursor cursor = mDatabase.rawQuery(sql, null);
        try {
            if(cursor.moveToFirst()){
                return cursorToModel(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }
}
