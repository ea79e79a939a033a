package com.galmeto.kkcommon.msgdb.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The moments (dynamic) message box: comments and likes of the user's moments.
 */
public class DynamicMessageDao extends MessageDao {

    /** Told how many messages are left after a delete. */
    public interface Listener {
        void onCountReady(int count);
    }

    public DynamicMessageDao(Context context) {
        super(context, "msg_dynamic");
    }

    /** Deletes one message of the account and tells the listener how many are left. */
    public void deleteMessage(Listener listener, long userId, Long msgId) {
        submit(() -> {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete(tableName, "account_userid=? AND msg_id=?", new String[]{String.valueOf(userId), String.valueOf(msgId)});
            } finally {
                db.close();
            }
            int left = getTotalCount(userId);
            if (listener != null) {
                main.post(() -> listener.onCountReady(left));
            }
        });
    }

    public void updateUnreadCount(long userId, long date, long currentTime, int unreadCount) {
        saveUnreadCount(userId, date, currentTime, unreadCount);
    }
}
