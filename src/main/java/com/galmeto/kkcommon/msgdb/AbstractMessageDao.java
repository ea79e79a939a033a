package com.galmeto.kkcommon.msgdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.db.message.MessageDbHelper;
import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A table of one kind of message box in the message database, per account. Subclasses make
 * the table and read and write its rows; this class runs page loads and saves off the main thread
 * and answers on the main thread, counts rows, and reads typed columns.
 */
public abstract class AbstractMessageDao extends SQLiteOpenHelper {
    private static final String TAG = "AbstractMessageDao";

    /** Told of a page of stored messages. */
    public interface QueryCallback {
        void onQueried(ArrayList<BaseBean> items);
    }

    /** Told when a page from the server has been stored. */
    public interface PageCallback {
        void onPageLoaded(boolean success, ArrayList<BaseBean> list);
    }

    protected static final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected static final Handler main = new Handler(Looper.getMainLooper());

    protected String tableName;
    private final ArrayList<Future<?>> pending = new ArrayList<>();
    private boolean tableReady;

    public AbstractMessageDao(Context context) {
        super(context, MessageDbHelper.DB_NAME, null, 1);
        MessageDbHelper.register(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The table is made when the database opens, whether or not the file was new. */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!tableReady) {
            createTable(db);
            tableReady = true;
        }
    }

    protected abstract void createTable(SQLiteDatabase db);

    protected abstract ArrayList<BaseBean> queryMessages(long userid, long timestamp, int pageSize);

    protected abstract boolean saveMessages(ArrayList<BaseBean> msgList);

    /** Reads a page of messages older than timestamp and hands it to the callback. */
    public void loadMessages(QueryCallback callback, long userId, long timestamp, int pageSize) {
        submit(() -> {
            ArrayList<BaseBean> list;
            try {
                list = queryMessages(userId, timestamp, pageSize);
            } catch (Exception e) {
                Logger.logWarning(TAG, "query " + tableName + " " + e);
                list = null;
            }
            ArrayList<BaseBean> result = list != null ? list : new ArrayList<>();
            if (callback != null) {
                main.post(() -> callback.onQueried(result));
            }
        });
    }

    /** Stores the messages (new or changed) and tells the callback, when there is one. */
    public void refreshMessages(PageCallback callback, ArrayList<BaseBean> list) {
        submit(() -> {
            boolean ok;
            try {
                ok = saveMessages(list);
            } catch (Exception e) {
                Logger.logWarning(TAG, "save " + tableName + " " + e);
                ok = false;
            }
            final boolean success = ok;
            if (callback != null) {
                main.post(() -> callback.onPageLoaded(success, list));
            }
        });
    }

    /** The number of messages of the account. */
    public int getTotalCount(long userId) {
        SQLiteDatabase db = getReadableDatabase();
        db.acquireReference();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE account_userid = ? AND msg_id != 0",
                new String[]{String.valueOf(userId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    /** Drops the loads and saves that have not run yet. */
    public synchronized void cancel() {
        for (Future<?> f : pending) {
            f.cancel(false);
        }
        pending.clear();
    }

    protected synchronized void submit(Runnable task) {
        pending.removeIf(Future::isDone);
        pending.add(executor.submit(task));
    }

    protected long getLongColumn(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 || cursor.isNull(i) ? 0L : cursor.getLong(i);
    }

    protected int getIntColumn(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 || cursor.isNull(i) ? 0 : cursor.getInt(i);
    }

    protected String getStringColumn(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 || cursor.isNull(i) ? null : cursor.getString(i);
    }
}
