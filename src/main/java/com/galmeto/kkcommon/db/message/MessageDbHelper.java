package com.galmeto.kkcommon.db.message;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The message database (kk_message.db) that the message box tables share. The box DAOs register
 * here; close releases their open connections, as the app does when it leaves.
 */
public class MessageDbHelper {
    public static final String DB_NAME = "kk_message.db";
    private static final List<SQLiteOpenHelper> helpers = new ArrayList<>();

    public static synchronized void register(SQLiteOpenHelper helper) {
        if (!helpers.contains(helper)) {
            helpers.add(helper);
        }
    }

    public static synchronized void close() {
        for (SQLiteOpenHelper helper : helpers) {
            helper.close();
        }
        helpers.clear();
    }
}
