/*
 * Opens a version-2 SQLite database named config_map. On first creation it builds one key-value
 * table, config, with a unique key column and a timestamp, plus an index over key and value.
 * Opening and closing go through its reference-counting base class, and the schema statements run
 * inside an explicit transaction.
 */
package com.galmeto.kkcommon.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.cache.LruCache2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ConfigDbHelper extends CountedDbHelper {
    private static final String TAG = ConfigDbHelper.class.getSimpleName();

    public ConfigDbHelper() {
        super(KKCommonApplication.getContext(), "config_map", null, 2);
        new LruCache2<>(100);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            // Nothing is committed unless setTransactionSuccessful is reached. An SQLException
            // jumps past it, so endTransaction in the finally block rolls back the table and the
            // index together.
            db.beginTransaction();
            // create table
            sql.append(" create table ").append("config").append("(");
            sql.append("id  INTEGER PRIMARY KEY,");
            // The unique constraint on k allows at most one row per key, so inserting an existing
            // key fails unless the statement resolves the conflict.
            sql.append("k").append(" unique,");
            sql.append("v");
            sql.append(",");
            sql.append("timestamp");
            sql.append(");");
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql.toString());
            }else{
                NBSSQLiteInstrumentation.execSQL(db, sql.toString());
            }

            Logger.logVerbose(TAG,"sql ="+sql.toString());
            String expressIndex = "create index if not exists idx_config on config(k,v)";
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(expressIndex);
            }else{
                NBSSQLiteInstrumentation.execSQL(db, expressIndex);
            }
            createSchema(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.logVerbose(TAG,"sql = error ="+e.toString());
        } finally {
            // The inTransaction check keeps endTransaction from running when beginTransaction
            // itself threw.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            switch (oldVersion) {
                case 1: {
                    createSchema(db);
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            //do nothing
        } finally {
            db.endTransaction();
        }
    }

    private void createSchema(SQLiteDatabase db) {
    }

    /**
     * Accepts a lower stored version without changing anything, where the SQLiteOpenHelper default
     * would throw instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
