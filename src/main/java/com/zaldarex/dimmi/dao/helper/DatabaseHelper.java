/*
 * Opens the app's SQLite database through Android's SQLiteOpenHelper and builds or changes its
 * schema by running the ordered patches from Migrations. A fresh install is treated as an upgrade
 * from version 0, so creation and upgrade share one path in which patch index i moves the schema
 * from version i to i+1. DATABASE_VERSION has to stay within the number of patches, or the loop
 * indexes past the array.
 */
package com.zaldarex.dimmi.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mDatabase.db";
    /**
     * Raising this needs a new patch appended in Migrations, because onUpgrade indexes the patch
     * array by version.
     */
    private static final int DATABASE_VERSION = 4;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // On a first install at version 4, patches 0 through 3 all run in order.
        onUpgrade(database, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Migrations migrations = new Migrations();
        Migrations.Patch[] patches = migrations.getPatches();
        // Upgrading from 2 to 4 runs patches[2] and then patches[3], which are the two user-table
        // rebuilds.
        for (int version = oldVersion; version < newVersion; ++version) {
            patches[version].up(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Migrations migrations = new Migrations();

        Migrations.Patch[] patches = migrations.getPatches();
        for (int version = oldVersion; version < newVersion; ++version) {
            patches[version].down(db);
        }
    }
}
