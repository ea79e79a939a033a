/*
 * Stores one message box as rows of a table named by the subclass inside the shared message
 * database, keyed by account and message id. saveMessages upserts each message under the signed-in
 * account. queryMessages pages the rows back newest first, rebuilding each bean from its JSON and
 * then overwriting fields from the columns. Rows with msg_id 0 hold the box's unread count and are
 * written only by saveUnreadCount, while a separate static counter per account and box lives in
 * SharedPreferences.
 */
package com.galmeto.kkcommon.msgdb.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.msgdb.AbstractMessageDao;
import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.util.GsonUtils;

import java.util.ArrayList;

/**
 * A message box kept as whole messages: each row holds the message (as JSON) with its account,
 * id, time and type, and a row with msg_id 0 holds the box's unread count from the server.
 */
public class MessageDao extends AbstractMessageDao {

    /**
     * The name is set right after the base constructor; SQLiteOpenHelper opens the database
     * lazily, on the first get…Database call, which is where createTable needs it.
     */
    public MessageDao(Context context, String tableName) {
        super(context);
        this.tableName = tableName;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (account_userid INTEGER(64), msg_id INTEGER(64), time INTEGER(64),"
                + " type INTEGER, read_flag INTEGER, unread_count INTEGER, data TEXT);");
    }

    @Override
    protected ArrayList<BaseBean> queryMessages(long userid, long timestamp, int pageSize) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<BaseBean> list = new ArrayList<>();
        // A page holds the account's rows strictly older than timestamp, plus any count row
        // stamped exactly at timestamp. Message rows store unread_count 0, so at equal times they
        // sort before a count row. Example: timestamp 1000 and pageSize 20 return up to 20 rows
        // from time 999 down, plus a count row at 1000.
        try (android.database.Cursor c = db.rawQuery("SELECT * FROM " + tableName
                        + " WHERE account_userid = ? AND (time < ? OR (time = ? AND msg_id = 0)) ORDER BY time DESC, unread_count ASC LIMIT ?",
                new String[]{String.valueOf(userid), String.valueOf(timestamp), String.valueOf(timestamp), String.valueOf(pageSize)})) {
            while (c.moveToNext()) {
                // When fromJson yields null, an empty bean is used so the row still appears with
                // its column values.
                BaseBean bean = GsonUtils.fromJson(getStringColumn(c, "data"), BaseBean.class);
                if (bean == null) {
                    bean = new BaseBean();
                }
                // Column values overwrite the JSON copy, so ids, times and counts reflect the
                // stored row.
                bean.msgId = getLongColumn(c, "msg_id");
                bean.time = getLongColumn(c, "time");
                bean.type = getIntColumn(c, "type");
                bean.readFlag = getIntColumn(c, "read_flag");
                bean.unreadCount = getIntColumn(c, "unread_count");
                list.add(bean);
            }
        } finally {
            db.close();
        }
        return list;
    }

    @Override
    protected boolean saveMessages(ArrayList<BaseBean> msgList) {
        // Rows are filed under the account signed in at save time, not under an account the caller
        // passes in.
        long account = CommonSetting.getInstance().getUserId();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BaseBean bean : msgList) {
                android.content.ContentValues cv = new android.content.ContentValues();
                cv.put("account_userid", account);
                cv.put("msg_id", bean.msgId);
                cv.put("time", bean.time);
                cv.put("type", bean.type);
                cv.put("read_flag", bean.readFlag);
                // Message rows always store 0 here; only saveUnreadCount writes a nonzero
                // unread_count.
                cv.put("unread_count", 0);
                cv.put("data", GsonUtils.toJson(bean));
                // Update then insert acts as an upsert: an id already stored for the account is
                // replaced and a new id adds a row. Everything runs in one transaction, so an
                // exception partway through rolls back the whole list.
                int n = db.update(tableName, cv, "account_userid=? AND msg_id=?",
                        new String[]{String.valueOf(account), String.valueOf(bean.msgId)});
                if (n <= 0) {
                    db.insert(tableName, null, cv);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /** Stores the server's unread count of the box at a time, or removes it when none is left. */
    public void saveUnreadCount(long userId, long date, long currentTime, int unreadCount) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Rows are found by date, but a row written here gets currentTime. Example: date 100
            // and currentTime 200 update a count row stored at 100 and move it to 200.
            String[] where = {String.valueOf(userId), String.valueOf(date)};
            // A count of zero or below removes the count row instead of storing it.
            if (unreadCount <= 0) {
                db.delete(tableName, "account_userid=? AND time=? AND msg_id=0", where);
            } else {
                android.content.ContentValues cv = new android.content.ContentValues();
                cv.put("account_userid", userId);
                cv.put("msg_id", 0);
                cv.put("time", currentTime);
                cv.put("type", 0);
                cv.put("read_flag", 1);
                cv.put("unread_count", unreadCount);
                if (db.update(tableName, cv, "account_userid=? AND time=? AND msg_id=0", where) <= 0) {
                    db.insert(tableName, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The unread count of a box of the signed-in user, kept in the settings as the count and the
     * time it was read at. A reset sets it to the given count.
     */
    public static void updateUnreadCount(long time, int boxType, long count, boolean reset) {
        long userId = CommonSetting.getInstance().getUserId();
        android.content.SharedPreferences sp = KKCommonApplication.getAppContext()
                .getSharedPreferences("message_unread", Context.MODE_PRIVATE);
        String key = userId + "_" + boxType;
        // The key is "<userId>_<boxType>". Example: with 3 stored and a count of 2, the result is
        // 5 without reset and 2 with reset; the time is saved under the key plus "_time".
        long value = reset ? count : sp.getLong(key, 0L) + count;
        sp.edit().putLong(key, value).putLong(key + "_time", time).apply();
    }
}
