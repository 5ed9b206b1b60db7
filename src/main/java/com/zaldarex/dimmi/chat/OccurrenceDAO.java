/*
 * Saves and loads support occurrences in the "occurrences" table of the shared SQLite database;
 * each occurrence has a title, description, status and timestamps, and links to a product instance
 * by its local id. persist chooses its target row by local id, then by firebaseId, and otherwise
 * inserts a new row. Before writing, modelToContent persists the occurrence's product instance
 * through CustomerCarDAO so that a local id can be stored. findByProductInstance reads the rows
 * back and attaches the caller's instance to each one instead of reloading it.
 */
package com.zaldarex.dimmi.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.dao.CustomerCarDAO;
import com.zaldarex.dimmi.dao.EntityDAO;
import com.zaldarex.dimmi.model.instance.OccurrenceModel;
import com.zaldarex.dimmi.model.instance.ProductInstanceModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OccurrenceDAO extends EntityDAO {

    public OccurrenceDAO(Context context) {
        super(context);
    }

    /**
     * When an update matches no row (result < 1), the same values are inserted instead; for a
     * locally saved model those values include the id column, so the row comes back under its old
     * local id. Only the plain-insert branch stores the new row id on the model.
     */
    public OccurrenceModel persist(OccurrenceModel occurrence) {
        ContentValues cv = modelToContent(occurrence);
        if(occurrence.isSavedLocally()) {
            int result = mDatabase.update("occurrences", cv, "id=" + occurrence.getLocalId(), null);
            if(result < 1){
                mDatabase.insert("occurrences", null, cv);
            }
        } else {
            // Try firebase
            if(occurrence.getFirebaseId() != null) {
                int result = mDatabase.update("occurrences", cv, "firebaseId=?", new String[]{occurrence.getFirebaseId()});
                if(result < 1){
                    mDatabase.insert("occurrences", null, cv);
                }
            } else {
                // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves -1 as the
                // local id.
                int localId = (int)mDatabase.insert("occurrences", null, cv);
                occurrence.setLocalId(localId);
            }
        }
        return occurrence;
    }

    public List<OccurrenceModel> findByProductInstance(ProductInstanceModel productInstanceModel){
        List<OccurrenceModel> occurrences = new ArrayList<>();

        // The instance must already have a local id. Every returned model shares the same instance
        // object passed in.
        String sql = "SELECT * FROM occurrences WHERE productInstanceId=\"" +
                productInstanceModel.getLocalId() + "\" ORDER BY id DESC;";

        // Rows come newest local id first.
        Cursor cursor = mDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()){
            OccurrenceModel occurrenceModel = cursorToModel(cursor, productInstanceModel);
            occurrences.add(occurrenceModel);
        }
        cursor.close();

        return occurrences;
    }

    /**
     * Each call also persists the attached product instance, updating or inserting its row. The id
     * is added only for a locally saved model, so a new row gets its id from SQLite. getCreated
     * must not be null. A null lastMessage is left out, so an update keeps the row's existing
     * lastMessage value.
     */
    private ContentValues modelToContent(OccurrenceModel occurrence) {
        ContentValues cv = new ContentValues();

        ProductInstanceModel selectedInstance = occurrence.getProductInstanceModel();

        if(selectedInstance != null){
            CustomerCarDAO dao = new CustomerCarDAO(getContext());
            cv.put("productInstanceId", dao.persist(selectedInstance).getLocalId());
        }

        if(occurrence.isSavedRemotely()){
            cv.put("apiId", occurrence.getApiId());
        }

        if(occurrence.isSavedLocally()) {
            cv.put("id", occurrence.getLocalId());
        }

        cv.put("title", occurrence.getTitle());
        cv.put("description", occurrence.getDescription());
        cv.put("status", occurrence.getStatus());
        cv.put("created", occurrence.getCreated().getTime());
        if(occurrence.getLastMessage() != null)
            cv.put("lastMessage", occurrence.getLastMessage().getTime());
        cv.put("firebaseId", occurrence.getFirebaseId());

        return cv;
    }

    private OccurrenceModel cursorToModel(Cursor cursor, ProductInstanceModel productInstanceModel) {
        OccurrenceModel result = new OccurrenceModel();
        result.setLocalId(cursor.getInt(cursor.getColumnIndex("id")));
        result.setApiId(cursor.getInt(cursor.getColumnIndex("apiId")));
        result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        result.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        result.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        result.setProductInstanceModel(productInstanceModel);
        result.setFirebaseId(cursor.getString(cursor.getColumnIndex("firebaseId")));

        // created is stored as epoch milliseconds and is rebuilt here into a Date.
        long createdMillis = cursor.getLong(cursor.getColumnIndex("created"));
        Date created = new Date(createdMillis);
        result.setCreated(created);

        // A NULL lastMessage column, left by persist when there is no last message, reads as null.
        long lastMessageMillis = cursor.getLong(cursor.getColumnIndex("lastMessage"));
        // The isNull check is what separates a missing value from a real timestamp of 0, because
        // getLong also returns 0 for NULL.
        Date lastMessage = cursor.isNull(cursor.getColumnIndex("lastMessage")) ? null : new Date(lastMessageMillis);
        result.setLastMessage(lastMessage);

        return result;
    }
}
