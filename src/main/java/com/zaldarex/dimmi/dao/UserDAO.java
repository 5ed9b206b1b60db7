/*
 * Stores the signed-in user's profile (name, email, phone, token) in "users", along with the
 * selected car and the selected store, kept by local id. Writing first persists the selected car
 * and store through their DAOs so their local ids can be stored. Reading resolves those ids back
 * into full models. findUser treats the row with the highest local id as the current user.
 */
package com.zaldarex.dimmi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.dashboard.StoreModel;
import com.zaldarex.dimmi.dashboard.annotations.dao.StoreDAO;
import com.zaldarex.dimmi.model.UserModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

public class UserDAO extends EntityDAO {

    public UserDAO(Context context) {
        super(context);
    }

    /**
     * Each call also writes the selected car and store rows. A null selection leaves its column
     * out, so an update keeps the previous selection.
     */
    private ContentValues modelToContent(UserModel user) {
        ContentValues cv = new ContentValues();

        ProductInstanceModel selectedInstance = user.getSelectedInstance();

        if(selectedInstance != null){
            CustomerCarDAO dao = new CustomerCarDAO(getContext());
            cv.put("selectedInstanceId", dao.persist(selectedInstance).getLocalId());
        }

        StoreModel selectedStore = user.getSelectedStore();

        if(selectedStore != null){
            StoreDAO dao = new StoreDAO(getContext());
            cv.put("selectedStoreId", dao.persist(selectedStore).getLocalId());
        }

        if(user.isSavedRemotely()){
            cv.put("apiId", user.getApiId());
        }

        if(user.isSavedLocally()) {
            cv.put("id", user.getLocalId());
        }

        cv.put("name", user.getName());
        cv.put("email", user.getEmail());
        cv.put("phone", user.getPhone());
        cv.put("token", user.getToken());

        return cv;
    }

    /**
     * An id of 0, which is also what a NULL column reads as, means no selection. A selection whose
     * row is gone comes back as null.
     */
    private UserModel cursorToModel(Cursor cursor) {
        UserModel result = new UserModel();
        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));

        int selectedStoreId = cursor.getInt(cursor.getColumnIndex("selectedStoreId"));
        if(selectedStoreId > 0) {
            StoreDAO storeDAO = new StoreDAO(getContext());
            StoreModel selectedStore = storeDAO.findByLocalId(selectedStoreId);
            result.setSelectedStore(selectedStore);
        }

        int selectedInstanceId = cursor.getInt(cursor.getColumnIndex("selectedInstanceId"));
        if(selectedInstanceId > 0) {
            CustomerCarDAO customerCarDAO = new CustomerCarDAO(getContext());
            ProductInstanceModel selectedInstance = customerCarDAO.findByLocalId(selectedInstanceId);
            result.setSelectedInstance(selectedInstance);
        }

        result.setName(cursor.getString(cursor.getColumnIndex("name")));
        result.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        result.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        result.setToken(cursor.getString(cursor.getColumnIndex("token")));

        return result;
    }

    /**
     * Updates by local id, or inserts and stores the new row id; that id is -1 if the insert
     * fails.
     */
    public UserModel persist(UserModel user) {
        ContentValues cv = modelToContent(user);
        if(user.isSavedLocally()) {
            mDatabase.update("users", cv, "id=" + user.getLocalId(), null);
        } else {
            int localId = (int)mDatabase.insert("users", null, cv);
            user.setLocalId(localId);
        }

        return user;
    }

    /**
     * Returns the newest user row by local id, or null when the table is empty; the cursor is
     * closed.
     */
    public UserModel findUser(){
        String sql = "SELECT * FROM users ORDER BY id DESC LIMIT 1;";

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
