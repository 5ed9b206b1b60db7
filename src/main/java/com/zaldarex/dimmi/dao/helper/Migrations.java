/*
 * Defines the ordered schema patches that DatabaseHelper applies, one for each version step. Each
 * call to getPatches builds a new array. A patch's index is the version it starts from: index 0
 * creates every table, index 1 rewrites car color names as numeric codes, and indexes 2 and 3 drop
 * and recreate the users table. Each patch is an anonymous Patch whose up method runs SQL directly
 * on the database, and every down method is empty. Table and column names come from
 * DatabaseContract wherever a constant exists.
 */
package com.zaldarex.dimmi.dao.helper;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class Migrations {

    /**
     * The order is the contract: an existing patch must keep its position and new ones go at the
     * end, because the helper runs patches[v] to go from version v to v+1.
     */
    public Patch[] getPatches() {
        return new Patch[]{
                patchForInitialStructure(),
                patchForConvertingColors(),
                patchForRemovingUserData(),
                patchForRemovingUserDataSecondPart()
        };
    }

    /**
     * Drops the users table and recreates it with phone declared NOT NULL, so the drop deletes
     * every stored user row.
     */
    private Patch patchForRemovingUserData() {
        return new Patch() {
            @Override
            public void up(SQLiteDatabase db) {
                // DROP TABLE without IF EXISTS throws SQLiteException when the table is absent, so
                // this step relies on the initial patch having run first.
                db.execSQL("DROP TABLE " + DatabaseContract.USER_TABLE);

                // The columns are the same as in the initial structure except phone, which becomes
                // NOT NULL here.
                String sqlUserTable = "CREATE TABLE " + DatabaseContract.USER_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "selectedStoreId INTEGER NOT NULL, "
                        + "selectedInstanceId INTEGER DEFAULT NULL, "
                        + "name VARCHAR(255) NOT NULL, "
                        + "email VARCHAR(255) NOT NULL, "
                        + "phone VARCHAR(25) NOT NULL, "
                        + "token VARCHAR(60) NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlUserTable);
            }

            @Override
            public void down(SQLiteDatabase db) {

            }
        };
    }

    /**
     * Runs after patchForRemovingUserData and drops the users table again, deleting its rows. It
     * recreates the table with a nullable phone, as in the initial structure, so rows without a
     * phone are accepted again.
     */
    private Patch patchForRemovingUserDataSecondPart() {
        return new Patch() {
            @Override
            public void up(SQLiteDatabase db) {
                db.execSQL("DROP TABLE " + DatabaseContract.USER_TABLE);

                String sqlUserTable = "CREATE TABLE " + DatabaseContract.USER_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "selectedStoreId INTEGER NOT NULL, "
                        + "selectedInstanceId INTEGER DEFAULT NULL, "
                        + "name VARCHAR(255) NOT NULL, "
                        + "email VARCHAR(255) NOT NULL, "
                        + "phone VARCHAR(25), "
                        + "token VARCHAR(60) NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlUserTable);
            }

            @Override
            public void down(SQLiteDatabase db) {

            }
        };
    }

    /**
     * Rewrites the color names stored in product_instances as their index in a fixed list, first
     * for Portuguese names and then for English ones. Both lists use the same order, so a color
     * gets the same number in either language.
     */
    private Patch patchForConvertingColors() {
        return new Patch() {
            @Override
            public void up(SQLiteDatabase db) {
                // The array index is the stored code, so Branco becomes 0 and Outros becomes 9.
                String[] colorsPtBr = {
                        "Branco",
                        "Prata",
                        "Preto",
                        "Cinza",
                        "Vermelho",
                        "Azul",
                        "Bege",
                        "Verde",
                        "Amarelo",
                        "Outros"
                };

                // One ContentValues is reused across both loops, and each put replaces the
                // previous value under the same key before the next update.
                ContentValues cv = new ContentValues();
                for (int i = 0; i < colorsPtBr.length; ++i) {
                    // The integer goes into a column declared CHAR(100), which has text affinity
                    // in SQLite, so it is stored as text such as '0' or '9'.
                    cv.put(DatabaseContract.CustomerCars.COLOR, i);
                    // Only rows whose color exactly equals the name are matched, so a different
                    // case or extra spaces leave a row unchanged. The returned row count is not
                    // used.
                    db.update(DatabaseContract.CustomerCars.TABLE,
                            cv,
                            DatabaseContract.CustomerCars.COLOR + " = ?",
                            new String[]{colorsPtBr[i]});
                }

                // Uses the same order as the Portuguese list, so White also becomes 0 and Other
                // becomes 9. Rows the first loop converted now hold digit strings, which match no
                // English name, so they are not changed again.
                String[] colorsEnUs = {
                        "White",
                        "Silver",
                        "Black",
                        "Gray",
                        "Red",
                        "Blue",
                        "Beige",
                        "Green",
                        "Yellow",
                        "Other"
                };

                for (int i = 0; i < colorsEnUs.length; ++i) {
                    cv.put(DatabaseContract.CustomerCars.COLOR, i);
                    db.update(DatabaseContract.CustomerCars.TABLE,
                            cv,
                            DatabaseContract.CustomerCars.COLOR + " = ?",
                            new String[]{colorsEnUs[i]});
                }
            }

            @Override
            public void down(SQLiteDatabase db) {

            }
        };
    }

    /**
     * Creates every table of the first schema version. On a fresh install, onCreate starts from
     * version 0, and this is the first patch to run.
     */
    private Patch patchForInitialStructure() {
        return new Patch() {
            @Override
            public void up(SQLiteDatabase db) {
                // The local id autoincrements, and apiId is a separate nullable column, a pattern
                // most of the tables below repeat.
                String sqlUserTable = "CREATE TABLE " + DatabaseContract.USER_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "selectedStoreId INTEGER NOT NULL, "
                        + "selectedInstanceId INTEGER DEFAULT NULL, "
                        + "name VARCHAR(255) NOT NULL, "
                        + "email VARCHAR(255) NOT NULL, "
                        + "phone VARCHAR(25), "
                        + "token VARCHAR(60) NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlUserTable);

                String sqlStoreTable = "CREATE TABLE " + DatabaseContract.STORE_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "name VARCHAR(255) NOT NULL, "
                        + "description VARCHAR(255) NOT NULL, "
                        + "email VARCHAR(255) NOT NULL, "
                        + "phone VARCHAR(255) NOT NULL, "
                        + "brandId INTEGER NOT NULL, "
                        + "brand VARCHAR(255) NOT NULL, "
                        + "logo VARCHAR(255) DEFAULT NULL, "
                        + "address VARCHAR(255) NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlStoreTable);

                // The products and product_instances tables take their names from the nested
                // contract interfaces, so queries built from those constants match these columns.
                String sqlProductTable = "CREATE TABLE " + DatabaseContract.CarModels.TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "title VARCHAR(255) NOT NULL, "
                        + "description VARCHAR(255) NULL, "
                        + "brandId INTEGER NOT NULL, "
                        + "brand VARCHAR(255) NOT NULL "
                        + ")"
                        + ";";
                db.execSQL(sqlProductTable);

                // color is CHAR(100) NOT NULL, and the color patch later stores numeric codes in
                // it.
                String sqlProductInstanceTable = "CREATE TABLE " + DatabaseContract.CustomerCars.TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "productId INTEGER NOT NULL, "
                        + "plate CHAR(25) DEFAULT NULL, "
                        + "year VARCHAR(9) DEFAULT NULL, "
                        + "color CHAR(100) NOT NULL, "
                        + "productVariationId INTEGER NOT NULL, "
                        + "vin TEXT DEFAULT NULL "
                        + ")"
                        + ";";
                db.execSQL(sqlProductInstanceTable);


                // No FOREIGN KEY clauses are declared here or below, so SQLite does not check
                // references such as productInstanceId or mileageId against other tables.
                String sqlMileageTable = "CREATE TABLE " + DatabaseContract.PRODUCT_INSTANCE_MILEAGE_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "productInstanceId INTEGER NOT NULL, "
                        + "mileage VARCHAR(20) NOT NULL, "
                        + "created INTEGER NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlMileageTable);

                String sqlServiceCategoryTable = "CREATE TABLE " + DatabaseContract.SERVICE_CATEGORY_TABLE + "("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "title VARCHAR(200) NOT NULL "
                        + ")"
                        + ";";
                db.execSQL(sqlServiceCategoryTable);

                // DATETIME gives numeric affinity and CHAR gives text affinity, so desiredDate,
                // confirmedDate and status hold whatever value is inserted, with status defaulting
                // to 0.
                String sqlScheduleTable = "CREATE TABLE " + DatabaseContract.SCHEDULE_TABLE + "("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "productInstanceId INTEGER NOT NULL, "
                        + "serviceId INTEGER NOT NULL, "
                        + "serviceObservation TEXT DEFAULT NULL, "
                        + "status CHAR DEFAULT 0, "
                        + "desiredDate DATETIME NOT NULL, "
                        + "confirmedDate DATETIME NULL, "
                        + "observation TEXT DEFAULT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlScheduleTable);

                String sqlOilLogTable = "CREATE TABLE " + DatabaseContract.OIL_LEVEL_LOG_TABLE + "("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "mileageId INTEGER NOT NULL,"
                        + "productInstanceId INTEGER NOT NULL, "
                        + "level INTEGER NOT NULL, "
                        + "created INTEGER NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlOilLogTable);

                String sqlWaterLogTable = "CREATE TABLE " + DatabaseContract.WATER_LEVEL_LOG_TABLE + "("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "mileageId INTEGER NOT NULL,"
                        + "productInstanceId INTEGER NOT NULL, "
                        + "level INTEGER NOT NULL, "
                        + "created INTEGER NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlWaterLogTable);

                // Unlike the oil and water log tables, this table has no mileageId and no level
                // column.
                String sqlTirePressureLogTable = "CREATE TABLE " + DatabaseContract.TIRE_PRESSURE_LOG_TABLE + "("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "productInstanceId INTEGER NOT NULL, "
                        + "created INTEGER NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlTirePressureLogTable);


                // active defaults to 1, so a row inserted without that column is stored as active.
                String sqlFuelLogTable = "CREATE TABLE " + DatabaseContract.FUEL_LOG_TABLE + "("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "mileageId INTEGER NOT NULL,"
                        + "productInstanceId INTEGER NOT NULL, "
                        + "price FLOAT NOT NULL, "
                        + "quantity FLOAT NOT NULL, "
                        + "total FLOAT NOT NULL, "
                        + "fuelType INTEGER NOT NULL, "
                        + "created INTEGER NOT NULL, "
                        + "active INTEGER NOT NULL DEFAULT 1 "
                        + ")"
                        + ";";
                db.execSQL(sqlFuelLogTable);

                // Neither productId nor storeId is required, while every image column is NOT NULL.
                String sqlProductImages = "CREATE TABLE " + DatabaseContract.IMAGES_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "productId INTEGER, "
                        + "storeId INTEGER, "
                        + "thumbnail TEXT NOT NULL, "
                        + "imageDefault TEXT NOT NULL, "
                        + "logoAndroidSmall TEXT NOT NULL, "
                        + "logoAndroidMedium TEXT NOT NULL, "
                        + "logoAndroidLarge TEXT NOT NULL, "
                        + "thumbnailAdminAvatar TEXT NOT NULL, "
                        + "thumbnailStore TEXT NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlProductImages);

                // productInstanceId may be null, but firebaseId and status must be given on
                // insert.
                String sqlOccurrencesTable = "CREATE TABLE " + DatabaseContract.OCCURRENCES_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "apiId INTEGER DEFAULT NULL, "
                        + "productInstanceId INTEGER DEFAULT NULL, "
                        + "title VARCHAR(255) NOT NULL, "
                        + "description TEXT NOT NULL, "
                        + "created INTEGER NOT NULL, "
                        + "lastMessage INTEGER, "
                        + "firebaseId VARCHAR(255) NOT NULL, "
                        + "status INTEGER NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlOccurrencesTable);

                String sqlSurveysTable = "CREATE TABLE " + DatabaseContract.SURVEYS + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "surveyId VARCHAR(20) NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sqlSurveysTable);

                // Queries against this table must use these snake_case column names, because no
                // contract constants exist for them.
                String sqlOilChangeTable = "CREATE TABLE " + DatabaseContract.OIL_CHANGE_TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "api_id INTEGER, "
                        + "mileage_id INTEGER NOT NULL, "
                        + "next_change_in INTEGER NOT NULL, "
                        + "product_instance_id INTEGER NOT NULL, "
                        + "created INTEGER NOT NULL "
                        + ")"
                        + ";";
                db.execSQL(sqlOilChangeTable);

                // apiId is the primary key instead of an autoincremented id, so inserting a second
                // row with the same apiId fails with a constraint error.
                String sql = "CREATE TABLE " + DatabaseContract.Variations.TABLE + " ("
                        + DatabaseContract.Variations.API_ID + " INTEGER PRIMARY KEY NOT NULL, "
                        + DatabaseContract.Variations.PRODUCT_ID + " INTEGER NOT NULL, "
                        + DatabaseContract.Variations.NAME + " VARCHAR(50) NOT NULL"
                        + ")"
                        + ";";
                db.execSQL(sql);
            }

            @Override
            public void down(SQLiteDatabase db) {

            }
        };
    }

    /**
     * Describes one schema step: up moves the schema forward one version, and down is what
     * DatabaseHelper.onDowngrade calls.
     */
    public interface Patch {
        void up(SQLiteDatabase db);
        void down(SQLiteDatabase db);
    }
}
