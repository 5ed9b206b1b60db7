/*
 * Base class for the DAOs: each one keeps the Context it was built with and a writable SQLite
 * database from the helper that FakeInjector provides for the application context. Subclasses use
 * that database through mDatabase.
 */
package com.zaldarex.dimmi.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldarex.dimmi.utility.FakeInjector;

public abstract class EntityDAO {
    private Context mContext;
    protected SQLiteDatabase mDatabase;


    public EntityDAO(Context context) {
        mContext = context;
        mDatabase = FakeInjector.getDatabaseHelper(context
                .getApplicationContext()).getWritableDatabase();
    }

    public Context getContext(){
        return mContext;
    }

    public interface OnFinishLoading<T> {
        void onFinish(T param);
    }
}
