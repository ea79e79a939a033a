/*
 * Keeps one row per user in a small SQLite table holding a start time and a status. getInstance
 * creates a process-wide helper, which resetInstance drops. Query, insert and update are
 * synchronized on it, and each one opens the database, works inside a transaction, ends the
 * transaction and calls release. SQL errors are logged and turned into null, -1 or false results
 * instead of being thrown.
 */
package com.galmeto.meshow.room.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.db.CountedDbHelper;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.TimedCount;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class UserGuideDbHelper extends CountedDbHelper {
	private final static String TAG = UserGuideDbHelper.class.getSimpleName();
	/**
	 * Created lazily under the class lock in getInstance. After resetInstance, the next call
	 * builds a fresh helper.
	 */
	private static UserGuideDbHelper instance;
	/**
	 * Only stored for callers. The query methods take userId as an argument and never read this
	 * field.
	 */
	private long currentUserId;
	private static final String DB_GUIDE_NAME = "user_guide";

	public UserGuideDbHelper(Context context) {
		super(context, "user_guide.db", null, 1);
	}
	
	public static void resetInstance(){
		instance = null;
	}

	public static synchronized UserGuideDbHelper getInstance(Context context) {
		if (null == instance) {
			instance = new UserGuideDbHelper(context);
		}
		return instance;
	}

	public long getCurrentUserId() {
		return currentUserId;
	}

	/**
	 * Returns the first row for userId, with time from start_time and count from status. Returns
	 * null when the database is unavailable, no row matches or an SQLException is caught.
	 */
	public synchronized TimedCount queryGuide(long userId) {
		TimedCount readCount = null;
		SQLiteDatabase database = this.getReadableDatabase();
		if (database == null)
			return null;
		database.beginTransaction();
		Cursor cursor;
		try {
			String[] selectionArgs = new String[]{String.valueOf(userId)};
			if (!(database instanceof SQLiteDatabase)) {
				cursor = database.query(DB_GUIDE_NAME,
						new String[] { "start_time", "status" }, "userId= ?", selectionArgs, null, null, null, null);
			}else {
				cursor = NBSSQLiteInstrumentation.query(
						database, DB_GUIDE_NAME,
						new String[] { "start_time", "status" }, "userId= ?", selectionArgs, null, null, null, null);
			}

			if (cursor.moveToFirst()) {
				readCount = new TimedCount();
				readCount.time = getLongColumn(cursor, "start_time");
				readCount.count = getIntColumn(cursor, "status");
			}
			cursor.close();
		} catch (SQLException e) {
			Logger.logException(TAG, "sql = error =", e);
		} finally {
			database.endTransaction();
		}
		release(database);

		return readCount;
	}

	/**
	 * Returns -1 when the cursor lacks the column, so a -1 in a TimedCount can mean a missing
	 * column as well as a stored value.
	 */
	protected int getIntColumn(Cursor cursor, String colName) {
		int column = cursor.getColumnIndex(colName);
		if (column >= 0) {
			return cursor.getInt(column);
		}
		return -1;
	}

	protected long getLongColumn(Cursor cursor, String colName) {
		int column = cursor.getColumnIndex(colName);
		if (column >= 0) {
			return cursor.getLong(column);
		}
		return -1;
	}

	/**
	 * Returns the new row id, or -1 when the database is unavailable or the insert fails. userId
	 * is the primary key, so SQLite rejects a second row for the same user; existing rows change
	 * through updateGuide.
	 */
	public synchronized long insertGuide(long userId, long time, int status) {
		long rowId = -1;
		SQLiteDatabase database = this.getWritableDatabase();
		if (database == null)
			return rowId;

		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("start_time", time);
			values.put("status", status);
			if (!(database instanceof SQLiteDatabase)) {
				rowId = database.insert(DB_GUIDE_NAME, null, values);
			} else {
				rowId = NBSSQLiteInstrumentation.insert(
						database, DB_GUIDE_NAME, null, values);
			}
			// Reached only without an exception. Otherwise endTransaction rolls the insert back.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			Logger.logException(TAG, "sql = Error =", e);
		} finally {
			database.endTransaction();
		}
		release(database);

		return rowId;
	}

	public void setCurrentUserId(long currentUserId) {
		this.currentUserId = currentUserId;
	}

	/**
	 * A true result means no SQLException was thrown, not that a row changed. Updating a userId
	 * that has no row still returns true.
	 */
	public synchronized boolean updateGuide(long userId, long time, int status) {
		SQLiteDatabase database = this.getWritableDatabase();
		if (database == null)
			return false;
		database.beginTransaction();
		boolean result = false;
		try {
			ContentValues values = new ContentValues();

			values.put("start_time", time);
			values.put("status", status);

			String[] whereArgs = new String[]{String.valueOf(userId)};
			if (!(database instanceof SQLiteDatabase)) {
				database.update(DB_GUIDE_NAME, values, "userId= ?", whereArgs);
			}else {
				NBSSQLiteInstrumentation.update(
						database, DB_GUIDE_NAME, values, "userId= ?", whereArgs);
			}
			database.setTransactionSuccessful();
			result = true;
		} catch (SQLException e) {
			Logger.logException(TAG, "sql = Error =", e);
		} finally {
			database.endTransaction();
		}
		release(database);

		return result;
	}

	/**
	 * No migration, so existing tables are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String USER = "userId";
		String START = "start_time";
		String STATUS = "status";
		try {
			StringBuilder guide_booked_sql = new StringBuilder();
			database.beginTransaction();
			// Creates a table keyed by userId as INTEGER PRIMARY KEY. status and start_time have
			// no declared type, which SQLite accepts.
			guide_booked_sql.append(" create table ").append(DB_GUIDE_NAME).append("(").append(USER).append(" INTEGER PRIMARY KEY,")
					.append(STATUS).append(",")
					.append(START).append(");");
			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL(guide_booked_sql.toString());
			}else {
				NBSSQLiteInstrumentation.execSQL(
						database,
						guide_booked_sql.toString());
			}

			if (!(database instanceof SQLiteDatabase)) {
				database.execSQL("create index if not exists idx_user_guide on user_guide("+USER+")");
			}else {
				NBSSQLiteInstrumentation.execSQL(
						database,
						"create index if not exists idx_user_guide on user_guide("+USER+")");
			}

			Logger.logVerbose(TAG, "sql =" + guide_booked_sql.toString());
			// Skipped if either statement throws, in which case endTransaction rolls both back and
			// only a warning is logged.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			Logger.logWarning(TAG, "sql = error =" + e.toString());
		} finally {
			database.endTransaction();
		}
	}

}
