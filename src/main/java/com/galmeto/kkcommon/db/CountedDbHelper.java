/*
 * Shares one SQLite handle among callers by counting opens. The first get call opens it through
 * SQLiteOpenHelper, later calls reuse it, and release closes it when the count returns to zero.
 */
package com.galmeto.kkcommon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CountedDbHelper extends SQLiteOpenHelper {
    private AtomicInteger openCount;

    SQLiteDatabase database;

    public CountedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
        openCount = new AtomicInteger();
    }

    /**
     * Each get must be matched by exactly one release. With two opens, the first release leaves
     * the count at 1 and the second closes the handle.
     */
    public synchronized void release(SQLiteDatabase database) {
        int count = openCount.decrementAndGet();
        if (count == 0) {
            database.close();
        }
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        int count = openCount.incrementAndGet();
        if (count == 1) {
            database = super.getReadableDatabase();
        }
        return database;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        int count = openCount.incrementAndGet();
        if (count == 1) {
            database = super.getWritableDatabase();
        }
        return database;
    }

}
