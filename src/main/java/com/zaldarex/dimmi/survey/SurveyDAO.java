/*
 * Stores the ids of available surveys in the local "surveys" table, using the mDatabase inherited
 * from EntityDAO. persist keeps at most one row per id, and the other methods delete rows, count
 * them or read the newest one.
 */
package com.zaldarex.dimmi.survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldarex.dimmi.dao.EntityDAO;

public class SurveyDAO extends EntityDAO {

    public SurveyDAO(Context context) {
        super(context);
    }

    public void persist(String surveyId) {
        ContentValues cv = new ContentValues();
        cv.put("surveyId", surveyId);
        // Update the row if this survey is already stored, otherwise insert it

        String sql = "SELECT * FROM surveys WHERE surveyId = ?;";
        Cursor cursor = mDatabase.rawQuery(sql, new String[] { surveyId });

        // The count is read and the cursor closed before any write, so the cursor is never left
        // open.
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            // Writes the same surveyId back onto the existing row, so the row stays as it is and
            // no duplicate is added.
            mDatabase.update("surveys", cv, "surveyId=?", new String[] { surveyId });
        } else {
            mDatabase.insert("surveys", null, cv);
        }
    }

    public void delete(String surveyId) {
        mDatabase.delete("surveys", "surveyId=?", new String[] { surveyId });
    }


    public String getLastSurveyId() {
        String queryString = "SELECT * FROM surveys ORDER BY id DESC LIMIT 1;";
        Cursor cursor = mDatabase.rawQuery(queryString, null);
        // Returns null when the table is empty; otherwise the surveyId of the row with the highest
        // id column.
        String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("surveyId")) : null;
        cursor.close();
        return result;
    }

    public int getSurveyCount() {
        String sql = "SELECT 1 FROM surveys";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        // The count is returned inside try so that finally closes the cursor even if getCount
        // throws.
        try {
            return cursor.getCount();
        }
        finally {
            cursor.close();
        }
    }

    public void wipeOut() {
        mDatabase.delete("surveys", null, null);
    }

}
