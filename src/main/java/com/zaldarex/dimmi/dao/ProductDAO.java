/*
 * Stores catalog products (title, description, brand) in "products", along with their image links
 * through ImagesDAO and their named model variations through VariationsDAO. persist reuses a
 * stored row that has the same api id instead of inserting a duplicate, and it writes images and
 * variations only when it inserts a new row. Every read goes through cursorToModel, which loads
 * the product's images; variations are then attached, keyed by variation api id. Loading one
 * product therefore runs several queries.
 */
package com.zaldarex.dimmi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.model.BrandModel;
import com.zaldarex.dimmi.model.ImageLinks;
import com.zaldarex.dimmi.model.ProductModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductDAO extends EntityDAO {

    public ProductDAO(Context context) {
        super(context);
    }

    /**
     * getBrand must not be null. Only the brand's api id and name are stored, in the brandId and
     * brand columns.
     */
    public ContentValues modelToContent(ProductModel product) {
        ContentValues cv = new ContentValues();
        if(product.isSavedLocally()) {
            cv.put("id", product.getLocalId());
        }
        if(product.isSavedRemotely()){
            cv.put("apiId", product.getApiId());
        }
        cv.put("title", product.getTitle());
        cv.put("description", product.getDescription());
        BrandModel brand = product.getBrand();
        cv.put("brandId", brand.getApiId());
        cv.put("brand", brand.getName());
        return cv;
    }

    /**
     * Images are looked up by this row's local id, so the result is null when no images row points
     * at the product.
     */
    private ProductModel cursorToModel(Cursor cursor) {
        ProductModel result = new ProductModel();
        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));

        result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        result.setDescription(cursor.getString(cursor.getColumnIndex("description")));

        ImagesDAO imagesDAO = new ImagesDAO(getContext());
        ImageLinks model = imagesDAO.findByProductLocalId(result.getLocalId());
        result.setImage(model);

        BrandModel brand = new BrandModel(cursor.getInt(cursor.getColumnIndex("brandId")),
                cursor.getString(cursor.getColumnIndex("brand")));
        result.setBrand(brand);

        return result;
    }

    public ProductModel persist(ProductModel product) {
        // A product already stored under its api id is updated, so the cars pointing at that row
        // keep its variations.
        ProductModel saved = product.isSavedLocally() ? null : findByApiId(product.getApiId());
        // Example: an unsaved product with apiId 42, when row 7 already has apiId 42, takes local
        // id 7, so the write below targets row 7.
        if(saved != null) {
            product.setLocalId(saved.getLocalId());
        }
        ContentValues cv = modelToContent(product);
        if(product.isSavedLocally()) {
            mDatabase.update("products",
                    cv,
                    "id=" + product.getLocalId(),
                    null);
        } else {
            int localId = (int)mDatabase.insert("products",
                    null,
                    cv);
            product.setLocalId(localId);

            // Images are linked to the new row by setting their productId before they are written.
            // Images given on a later update are not written.
            ImageLinks images = product.getImage();
            if(images != null) {
                images.setProductId(localId);
                ImagesDAO imagesDAO = new ImagesDAO(getContext());
                imagesDAO.persist(images);
            }

            VariationsDAO variationsDAO = new VariationsDAO(getContext());
            // Each entry maps a variation api id to its name. VariationsDAO upserts by that api
            // id, so a variation already stored is rewritten to point at this product.
            for(Map.Entry<Integer, String> entry : product.getModelVariations().entrySet()) {
                variationsDAO.persist(entry.getKey(), entry.getValue(), localId);
            }
        }

        return product;
    }

    /**
     * Each product goes through the single-product persist, including the api id check.
     */
    public void persist(List<ProductModel> productModels){
        for (ProductModel product : productModels) {
            persist(product);
        }
    }

    private Map<Integer, String> getVariations(int carModelId){
        VariationsDAO variationsDAO = new VariationsDAO(getContext());
        Map<Integer, String> variations = variationsDAO.getVariations(carModelId);
        return variations;
    }

    /**
     * Rows come in the table's natural order, and each product then gets its variations through a
     * separate query.
     */
    public List<ProductModel> findAll() {
        List<ProductModel> products = new ArrayList<>();

        Cursor cursor = mDatabase.query(
                "products", null, null, null, null, null, null
        );

        try {
            while (cursor.moveToNext()){

                ProductModel product = cursorToModel(cursor);
                product.setModelVariations(getVariations(product.getLocalId()));

                products.add(product);
            }
        } finally {
            cursor.close();
        }

        return products;
    }

    /**
     * Returns null when absent.
     */
    public ProductModel findByLocalId(int localId){
        String sql = "SELECT * FROM products WHERE id=" + localId;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        ProductModel result = null;
        if(cursor.moveToFirst()){
            result = cursorToModel(cursor);
            result.setModelVariations(getVariations(localId));
        }
        cursor.close();
        return result;
    }

    /**
     * The "id" column index is read before moving, which is valid because the index is fixed for
     * the cursor. The first match wins.
     */
    public ProductModel findByApiId(int apiId){
        String sql = "SELECT * FROM products WHERE apiId=" + apiId;
        Cursor cursor = mDatabase.rawQuery(sql, null);

        int idIndex = cursor.getColumnIndex("id");

        ProductModel result = null;

        if(cursor.moveToFirst()){
            result = cursorToModel(cursor);
            int carModelLocalId = cursor.getInt(idIndex);
            result.setModelVariations(getVariations(carModelLocalId));
        }
        cursor.close();

        return result;
    }
}
