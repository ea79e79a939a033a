/*
 * Stores account rows in a SQLite table named account, one row per userId, with AccountRecord as
 * the in-memory row and its mapping to and from columns. Reads through queryAccount run on the
 * calling thread and return a new record or null. Writes through saveAccount are given to
 * TaskExecutor, run one at a time under a lock on the class, and either update the user's row or
 * insert it after pruning the oldest row once ten are stored. The other save helpers load the
 * current row with recordOf, change some fields and pass the whole record to saveAccount. Each
 * database use ends with release(db).
 */
package com.galmeto.meshow.main.account.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.db.ConfigDbHelper;
import com.galmeto.kkcommon.db.CountedDbHelper;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 账号信息缓存
 */

@NBSInstrumented
public class AccountDbHelper extends CountedDbHelper {
    private static final String TAG = ConfigDbHelper.class.getSimpleName();

    /**
     * Fields map to columns of the same name, except unionId, which is stored in the column
     * unionid.
     */
    public static class AccountRecord {
        public int loginType;
        public long userId;
        public String userName;
        public String phoneNum;
        public int sex;
        public String newsId;
        public String up;
        public String uuid;
        public String unionId;
        public String avatar;
        public String param1;
        /**
         * 本地时间
         */
        long timestamp;

        /**
         * These three getters look up the column by name on the cursor's current row, so the
         * cursor must already be positioned on a row.
         */
        public int getInt(Cursor cursor, String key) {
            return cursor.getInt(cursor.getColumnIndex(key));
        }

        public long getLong(Cursor cursor, String key) {
            return cursor.getLong(cursor.getColumnIndex(key));
        }

        public String getString(Cursor cursor, String key) {
            return cursor.getString(cursor.getColumnIndex(key));
        }

        /**
         * With forUpdate, userId and timestamp are left out: userId is the where key, and keeping
         * timestamp keeps the insert time that the pruning in saveAccount orders by. Empty or null
         * strings are skipped, so an update leaves the stored value in place. loginType, sex and
         * newsId are always written, so a null newsId clears that column.
         */
        public ContentValues toContentValues(boolean forUpdate) {
            ContentValues values = new ContentValues();
            if (!forUpdate) {
                values.put("userId", userId);
            }
            values.put("loginType", loginType);
            if(!TextUtils.isEmpty(userName)) {
                values.put("userName", userName);
            }
            if(!TextUtils.isEmpty(phoneNum)) {
                values.put("phoneNum", phoneNum);
            }
            values.put("sex", sex);
            values.put("newsId", newsId);
            if(!TextUtils.isEmpty(up)) {
                values.put("up", up);
            }
            if(!TextUtils.isEmpty(uuid)) {
                values.put("uuid", uuid);
            }
            if (!TextUtils.isEmpty(unionId)){
                values.put("unionid", unionId);
            }
            if (!TextUtils.isEmpty(param1)){
                values.put("param1", param1);
            }
            if (!forUpdate) {
                // Also stamps the record itself, so the caller's object carries the insert time.
                timestamp = System.currentTimeMillis();
                values.put("timestamp", timestamp);
            }
            if(!TextUtils.isEmpty(avatar)) {
                values.put("avatar", avatar);
            }
            return values;
        }

        /**
         * Reads every mapped column from the cursor's current row; id and param2 are not read.
         */
        public void fillFromCursor( Cursor cursor) {
            loginType = getInt(cursor, "loginType");
            userId = getLong(cursor, "userId");
            userName = getString(cursor, "userName");
            phoneNum = getString(cursor, "phoneNum");
            sex= getInt(cursor, "sex");
            up = getString(cursor, "up");
            uuid = getString(cursor, "uuid");
            unionId = getString(cursor, "unionid");
            avatar = getString(cursor, "avatar");
            timestamp = getLong(cursor, "timestamp");
            param1 = getString(cursor, "param1");
            newsId = getString(cursor, "newsId");
        }

        @Override
        public String toString() {
            return "Account{" + "userId=" + userId + ", newsId=" + newsId + '}';
        }
    }

    public AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int
            version) {
        super(context, name, factory, version);
    }

    /**
     * Opens the database named account at version 1 with the application object from
     * KKCommonApplication as context.
     */
    public AccountDbHelper() {
        this(KKCommonApplication.getInstance(), "account", null,
                1);
    }

    private static AccountDbHelper instance;

    /**
     * Synchronized so concurrent first calls create a single instance, built on the application
     * context of the given context.
     */
    public static synchronized AccountDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDbHelper(context.getApplicationContext(), "account", null, 1);
        }
        return instance;
    }

    /** The stored row of the user, or a new one for it; what the row holds is kept. */
    private AccountRecord recordOf(long userId) {
        // The stored row is loaded first because toContentValues always writes loginType, sex and
        // newsId. Starting from a blank record would overwrite them, and newsId would lose the
        // list that AccountCache keeps there.
        AccountRecord account = queryAccount(userId);
        if (account == null) {
            account = new AccountRecord();
            account.userId = userId;
        }
        return account;
    }

    /**
     * Saves the signed-in user's row: the name when one is given, the login type, and the state of
     * the account (3 signed in, 5 signed out) in param1.
     */
    public void saveAccount(long userId, String userName, int loginType, int state) {
        AccountRecord account = recordOf(userId);
        if (!TextUtils.isEmpty(userName)) {
            account.userName = userName;
        }
        account.loginType = loginType;
        account.param1 = String.valueOf(state);
        saveAccount(account);
    }

    /** Keeps the encoded credentials (account and password) of the user. */
    public void savePassword(String up, long userId) {
        AccountRecord account = recordOf(userId);
        account.up = up;
        saveAccount(account);
    }

    /**
     * Changes the state of the current user's row (5 on logout); the name and credentials are
     * changed only when given.
     */
    public void updateAccountState(String userName, String up, int loginType, int state) {
        long userId = com.galmeto.kkcommon.CommonSetting.getInstance().getUserId();
        // Without a current user id above zero, nothing is written.
        if (userId <= 0) {
            return;
        }
        AccountRecord account = recordOf(userId);
        if (!TextUtils.isEmpty(userName)) {
            account.userName = userName;
        }
        account.loginType = loginType;
        account.param1 = String.valueOf(state);
        if (!TextUtils.isEmpty(up)) {
            account.up = up;
        }
        saveAccount(account);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are declared without types, which SQLite accepts, and userId is unique, so a
        // second row for the same user cannot be inserted. If a statement fails, the error is only
        // logged and the transaction ends without being marked successful.
        try {
            StringBuilder sql = new StringBuilder();
            db.beginTransaction();
            sql.append(" create table ");
            sql.append("account");
            sql.append("(");
            sql.append("id").append("  INTEGER PRIMARY KEY,");
            sql.append("userId").append(" unique,");
            sql.append("loginType").append(",");
            sql.append("avatar").append(",");
            sql.append("userName").append(",");
            sql.append("phoneNum").append(",");
            sql.append("sex").append(",");
            sql.append("newsId").append(",");
            sql.append("up").append(",");
            sql.append("uuid").append(",");
            sql.append("unionid").append(",");
            sql.append("param1").append(",");
            sql.append("param2").append(",");
            sql.append("timestamp");
            sql.append(");");
            NBSSQLiteInstrumentation.execSQL(db, sql.toString());
            Logger.logVerbose(TAG, "sql =" + sql.toString());
            // Also indexes userId, the column that every query and update here filters on.
            NBSSQLiteInstrumentation.execSQL(db,"create index if not exists idx_account on account(userId)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.logVerbose(TAG, "sql = error =" + e.toString());
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * The schema is left unchanged on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * Returns the user's row as a new record, or null when no row matches or no database is
     * available. The cursor is closed before the database is released.
     */
    public AccountRecord queryAccount(long userId) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        AccountRecord account = null;
        String sql = "select * from account where userId=" + userId;
        cursor = NBSSQLiteInstrumentation.rawQuery(db,sql,null);
        try {
            if (cursor.moveToFirst()) {
                account = new AccountRecord();
                account.fillFromCursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        release(db);
        return account;
    }

    /**
     * The write runs inside a task given to TaskExecutor. The lock on the class lets only one such
     * write run at a time, across all instances.
     */
    public void saveAccount(AccountRecord account) {
        TaskExecutor.getInstance().execute(()-> {
            synchronized (AccountDbHelper.class) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                Cursor c = null;
                try {
                    db = getWritableDatabase();
                    if (db == null) {
                        return;
                    }
                    // This check runs before the transaction starts, and its result decides
                    // between update and insert.
                    String sql = "select * from account where userId = " + account.userId;
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
                    db.beginTransaction();
                    if (cursor.moveToFirst()) {
                        String where = "userId=" + account.userId;
                        // An update keeps the stored userId and timestamp, so for pruning a user's
                        // age stays that of the first insert.
                        NBSSQLiteInstrumentation.update(db, "account", account.toContentValues(true), where, null);
                    } else {
                        String countString = "select count(*) from account";
                        c = NBSSQLiteInstrumentation.rawQuery(db, countString, null);
                        if (c.moveToFirst()) {
                            // With 10 or more rows, every row sharing the smallest timestamp is
                            // deleted before the insert. At exactly 10 stored rows, a new user
                            // removes the oldest and the table ends at 10 again.
                            if (c.getInt(0) >= 10) {
                                sql = "delete from account where timestamp in(select timestamp from account order by timestamp asc limit 1)";
                                NBSSQLiteInstrumentation.execSQL(db, sql);
                            }
                        }
                        logAccounts(db);

                        // id is passed as the null column hack to insert; the returned row id is
                        // only logged.
                        long id = NBSSQLiteInstrumentation.insert(db, "account", "id", account.toContentValues(false));
                        Logger.logVerbose("hsw", "key value map saved " + id);
                    }
                    // Reached only when no exception was thrown, so a failed update, delete or
                    // insert is rolled back when the transaction ends below.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Ends the transaction only if one is open, committing it when it was
                        // marked successful, then closes both cursors; errors here are dropped.
                        NullSafe.optionalOf(db).filter(database -> database.inTransaction())
                                .ifPresent(database -> database.endTransaction());
                        NullSafe.ifPresent(cursor, cursor1 -> cursor1.close());
                        NullSafe.ifPresent(c, cursor1 -> cursor1.close());
                    } catch (Exception ignored) {
                    }
                }
                // Runs after the transaction has ended, so it logs the committed rows. db is null
                // here if getWritableDatabase threw, which logAccounts returns early on.
                logAccounts(db);
                release(db);
            }
        });
    }

    /**
     * Writes every row to the verbose log. On an insert it runs twice: once inside the transaction
     * before the insert, and once afterwards.
     */
    private void logAccounts(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        Cursor c = null;
        String logString = "select * from account";
        c = NBSSQLiteInstrumentation.rawQuery(db, logString, null);
        Logger.logVerbose("hsw","account infos============================");
        if (c.moveToFirst()) {
            do {
                // Indices follow the column order in onCreate: 0 to 9 are id through uuid, and 11
                // is param1. phoneNum (5) and up (8) are masked; unionid, param2 and timestamp are
                // not logged.
                Logger.logVerbose("hsw","account infos="  +             c.getString(0) +
                        "\t" +             c.getString(1) +
                        "\t" +             c.getString(2) +
                        "\t" +             c.getString(3) +
                        "\t" +             c.getString(4) +
                        "\t" +             "***" +
                        "\t" +             c.getString(6) +
                        "\t" +             c.getString(7) +
                        "\t" +             "***" +
                        "\t" +             c.getString(9) +
                        "\t" +             c.getString(11));

            } while (c.moveToNext());
        }
        c.close();
    }


}
