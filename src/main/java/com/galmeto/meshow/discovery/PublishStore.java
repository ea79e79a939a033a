/*
 * Keeps posts waiting to be published and their media in two SQLite tables that share news_id.
 * Callers set a post's state and a media row's uploaded url, and read a user's posts or a post's
 * media back as PendingPost and PublishMedia. They can also delete a post together with its media.
 * Each method asks the helper for the database itself, so the calls need no set order, and the
 * tables are made when the database is first opened.
 */
package com.galmeto.meshow.discovery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts kept on the device until they are published, and the media of each: a post row holds
 * its owner and state (5 once published), a media row its local file and, once uploaded, its url.
 */
public class PublishStore extends SQLiteOpenHelper {

    private static final String TAG = "PublishStore";
    private static final String DB_NAME = "dynamic_publish.db";
    private static final int DB_VERSION = 1;

    private static final String T_POST = "post";
    private static final String T_MEDIA = "media";

    public PublishStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // news_id is the key, so a post has a single row. Media rows refer to it only by value,
        // with no foreign key, which is why delete clears both tables itself.
        db.execSQL("CREATE TABLE " + T_POST + " (news_id INTEGER PRIMARY KEY, user_id INTEGER, owner_id INTEGER,"
                + " room_type INTEGER, title TEXT, state INTEGER, size INTEGER)");
        // Ids count up, so ordering by id in queryMedia returns media in the order their rows were
        // added; create_time is the column saveUrl matches on.
        db.execSQL("CREATE TABLE " + T_MEDIA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, news_id INTEGER,"
                + " create_time INTEGER, local_path TEXT, url TEXT, is_local INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updateState(long newsId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // An id with no row changes nothing; update just affects zero rows.
        getWritableDatabase().update(T_POST, values, "news_id=?", new String[]{String.valueOf(newsId)});
    }

    /** The uploaded url of the media made at createTime; it is no longer read from the device. */
    public void saveUrl(long createTime, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // Every media row with this create_time takes the url; two rows sharing one create_time
        // would both be marked uploaded.
        values.put("is_local", 0);
        getWritableDatabase().update(T_MEDIA, values, "create_time=?", new String[]{String.valueOf(createTime)});
    }

    public List<PublishMedia> queryMedia(long newsId) {
        List<PublishMedia> list = new ArrayList<>();
        // Columns are read back by position, so the getter indexes below must follow this
        // projection; the cursor closes when the block ends.
        try (Cursor c = getReadableDatabase().query(T_MEDIA, new String[]{"id", "create_time", "local_path", "url", "is_local"},
                "news_id=?", new String[]{String.valueOf(newsId)}, null, null, "id")) {
            while (c.moveToNext()) {
                PublishMedia m = new PublishMedia();
                m.extraId = c.getLong(0);
                m.createTime = c.getLong(1);
                m.localPath = c.getString(2);
                m.url = c.getString(3);
                // Any nonzero is_local counts as local.
                m.isLocal = c.getInt(4) != 0;
                list.add(m);
            }
        }
        return list;
    }

    public boolean delete(Long newsId) {
        if (newsId == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(newsId)};
        // Media go first with the same argument. The result counts only post rows, so media
        // without a post row are still deleted while the call returns false.
        db.delete(T_MEDIA, "news_id=?", args);
        int rows = db.delete(T_POST, "news_id=?", args);
        Logger.logDebug(TAG, "delete " + newsId + " rows=" + rows);
        return rows > 0;
    }

    public boolean exists(long userId, Long newsId) {
        if (newsId == null) {
            return false;
        }
        try (Cursor c = getReadableDatabase().query(T_POST, new String[]{"news_id"}, "user_id=? AND news_id=?",
                new String[]{String.valueOf(userId), String.valueOf(newsId)}, null, null, null)) {
            // True only when a row matches both ids, so a post stored under another user counts as
            // absent.
            return c.moveToFirst();
        }
    }

    /** The user's stored posts, oldest first; each post's index is its state. */
    public List<PendingPost> queryDynamics(long userId) {
        List<PendingPost> list = new ArrayList<>();
        // Only ownerId, roomType and title are rebuilt into the RoomInfo; its other fields keep
        // their defaults.
        try (Cursor c = getReadableDatabase().query(T_POST, new String[]{"news_id", "owner_id", "room_type", "title", "state", "size"},
                "user_id=?", new String[]{String.valueOf(userId)}, null, null, "news_id")) {
            while (c.moveToNext()) {
                PendingPost p = new PendingPost();
                p.newsId = c.getLong(0);
                p.news = new RoomInfo();
                p.news.ownerId = c.getLong(1);
                p.news.roomType = c.getInt(2);
                p.news.title = c.getString(3);
                // A published post, stored with state 5, comes back with index 5.
                p.index = c.getInt(4);
                p.size = c.getLong(5);
                list.add(p);
            }
        }
        return list;
    }
}
