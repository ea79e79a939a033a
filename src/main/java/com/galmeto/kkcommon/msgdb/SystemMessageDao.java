/*
 * Stores system messages per account in the msg_system SQLite table, building on
 * AbstractMessageDao for the database handle and column readers. Rows with msg_id 0 hold an unread
 * count keyed by account and time and are written by saveUnreadCount. saveMessages upserts real
 * messages by account and msg_id, and queryMessages pages both kinds back newest first. Each
 * method opens the database and closes it before a normal return.
 */
package com.galmeto.kkcommon.msgdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.struct.SystemMessage;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class SystemMessageDao extends AbstractMessageDao {

    private static final String logTag = SystemMessageDao.class.getSimpleName();

    public SystemMessageDao(Context context) {
        super(context);
        // Every statement in this class uses this table name.
        tableName = "msg_system";
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless; SQL errors are only logged.
        try {
            String sql = "CREATE TABLE IF NOT EXISTS "+ tableName +
                    " (account_userid INTEGER(64)," +
                    "msg_id INTEGER(64)," +
                    "thumb TEXT," +
                    "title TEXT," +
                    "content TEXT," +
                    "time INTEGER(64)," +
                    "type INTEGER," +
                    "read_flag INTEGER," +
                    "large_image TEXT," +
                    "unread_count INTEGER," +
                    "user_data INTEGER," +
                    "user_text TEXT);";
            Logger.logVerbose(logTag, "sql =" + sql);
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        } catch (SQLException se) {
            Logger.logVerbose(logTag, se.toString());
        }
    }

    /**
     * Returns one page older than timestamp, plus unread-count rows (msg_id 0) at exactly
     * timestamp. Order is newest first and, at equal times, by lower unread_count, so stored
     * messages (unread 0) come before count rows. For example, with timestamp 1000 a row at time
     * 1000 with msg_id 0 is included, while one with msg_id 7 is not. Returns null without a
     * database.
     */
    @Override
    protected ArrayList<BaseBean> queryMessages(long userid, long timestamp, int pageSize) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (null == db)
            return null;

        ArrayList<BaseBean> list = new ArrayList<>();
        Cursor cursor = null;
        String sql = " SELECT * FROM " + tableName + " WHERE account_userid = "+ userid +
                " and (time < "+ timestamp + " or (time = " + timestamp + " and msg_id = 0)) order by time desc, unread_count asc limit 0," + pageSize;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        }
        // Walks the cursor from the first row; an empty result gives an empty list.
        boolean isContinue = cursor.moveToFirst();
        while (isContinue) {
            SystemMessage msg = new SystemMessage();
            msg.accountUserId = getLongColumn(cursor, "account_userid");
            msg.msgId = getLongColumn(cursor, "msg_id");
            msg.thumb = getStringColumn(cursor, "thumb");
            msg.title = getStringColumn(cursor, "title");
            msg.content = getStringColumn(cursor, "content");
            msg.time = getLongColumn(cursor, "time");
            msg.type = getIntColumn(cursor, "type");
            msg.readFlag = getIntColumn(cursor, "read_flag");
            msg.largeImage = getStringColumn(cursor, "large_image");
            msg.userData = getStringColumn(cursor,"user_data");
            msg.userText = getStringColumn(cursor,"user_text");
            msg.unreadCount = getIntColumn(cursor,"unread_count");

            list.add(msg);
            isContinue = cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    @Override
    protected boolean saveMessages(ArrayList<BaseBean> msgList) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (null == db)
            return false;

        boolean result = false;
        // The batch commits all or nothing: an SQLException makes endTransaction roll back, and
        // false is returned.
        db.beginTransaction();
        try {
            for (BaseBean baseBean : msgList) {
                if (!(baseBean instanceof SystemMessage))
                    continue;

                SystemMessage msg = (SystemMessage) baseBean;
                ContentValues cv = new ContentValues();
                cv.put("account_userid", msg.accountUserId);
                cv.put("msg_id", msg.msgId);
                cv.put("thumb", msg.thumb);
                cv.put("title", msg.title);
                cv.put("content", msg.content);
                cv.put("time", msg.time);
                cv.put("type", msg.type);
                cv.put("read_flag", msg.readFlag);
                cv.put("large_image", msg.largeImage);
                // Stored messages get unread_count 0, which sorts them before unread-count rows of
                // the same time in queryMessages.
                cv.put("unread_count", 0);
                cv.put("user_data",msg.userData);
                cv.put("user_text", msg.userText);

                int upCount = 0;
                if (msg.msgId >= 0) {
                    if (!(db instanceof SQLiteDatabase)) {
                        upCount = db.update(tableName, cv, "account_userid=? and msg_id=?",
                                new String[]{String.valueOf(msg.accountUserId), String.valueOf(msg.msgId)});
                    } else {
                        upCount = NBSSQLiteInstrumentation.update(db, tableName, cv, "account_userid=? and msg_id=?",
                                new String[]{String.valueOf(msg.accountUserId), String.valueOf(msg.msgId)});
                    }
                }

                if (upCount <= 0) {
                    if (!(db instanceof SQLiteDatabase)) {
                        db.insert(tableName, null, cv);
                    } else {
                        NBSSQLiteInstrumentation.insert(db, tableName, null, cv);
                    }
                }
            }

            db.setTransactionSuccessful();
            result = true;
        } catch (SQLException se) {
            result = false;
        } finally {
            db.endTransaction();
        }
        db.close();
        // The list is cleared only when the save succeeded, so a failed batch can be retried.
        if (result)
            msgList.clear();
        return result;
    }

    /**
     * 保存或者删除离线消息未读数
     */
    public void saveUnreadCount(long userId, long date, long currentTime, int unreadCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (null == db)
            return;

        db.beginTransaction();
        try {
            if (unreadCount <= 0) {
                // 未读数小于等于0,则删除离线消息
                if (!(db instanceof SQLiteDatabase)) {
                    db.delete(tableName, "account_userid=? and time=? and msg_id=?", new String[]{String.valueOf(userId), String.valueOf(date), String.valueOf(0)});
                } else {
                    NBSSQLiteInstrumentation.delete(db, tableName, "account_userid=? and time=? and msg_id=?", new String[]{String.valueOf(userId), String.valueOf(date), String.valueOf(0)});
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("account_userid", userId);
                cv.put("msg_id", 0);
                cv.put("thumb", "");
                cv.put("title", "");
                cv.put("content", "");
                cv.put("time", currentTime);
                cv.put("type", 0);
                cv.put("read_flag", 1);
                cv.put("large_image", "");
                cv.put("unread_count", unreadCount);
                cv.put("user_data", 0);
                cv.put("user_text", "");

                int count = 0;
                if (!(db instanceof SQLiteDatabase)) {
                    count = db.update(tableName, cv, "account_userid=? and time=? and msg_id=?", new String[]{String.valueOf(userId), String.valueOf(date), String.valueOf(0)});
                } else {
                    count = NBSSQLiteInstrumentation.update(db, tableName, cv, "account_userid=? and time=? and msg_id=?", new String[]{String.valueOf(userId), String.valueOf(date), String.valueOf(0)});
                }

                if (count <= 0) {
                    //没有更新
                    if (!(db instanceof SQLiteDatabase)) {
                        db.insert(tableName, null, cv);
                    } else {
                        NBSSQLiteInstrumentation.insert(db, tableName, null, cv);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }
}
