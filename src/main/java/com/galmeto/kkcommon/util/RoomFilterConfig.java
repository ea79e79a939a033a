/*
 * Room filter settings read from a raw properties resource and held by one lazily created
 * instance. loadConfig must run before applyFilter: with no properties loaded, open stays false
 * and applyFilter returns without calling the listener. When open is true, the room id and stream
 * type matches are combined with AND or OR as the andOror key says, and on a pass the listener
 * gets the configured roomSource and streamType, either of which may be null.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class RoomFilterConfig {

    public static RoomFilterConfig getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * JVM class initialisation runs once, so concurrent first calls to getInstance share one
     * instance.
     */
    private static class SingletonHolder{
        public static RoomFilterConfig instance = new RoomFilterConfig();
    }

    /**
     * Replaced on each loadConfig call, and left empty if the resource cannot be opened.
     */
    Properties properties;

    //是否开启过滤
    Boolean open = false;

    //And, Or
    Boolean andOrMode;

    //用户id过滤
    String[] roomIds;
    Boolean roomIdMatch = false;


    //流类型过滤
    Boolean streamTypeMatch;
    Integer streamType;

    //房间源过滤
    Integer roomSource;


    /**
     * 加载房间流类型配置
     */
    public void loadConfig(Context context, String configName) {
        if (context == null) {
            return;
        }
        properties = new Properties();
        InputStream inputStream = null;
        try {
            // getIdentifier returns 0 for an unknown name, so openRawResource throws
            // Resources.NotFoundException. The catch absorbs it, properties stays empty, and the
            // filter stays closed.
            int res = context.getResources().getIdentifier(configName, "raw",
                            context.getPackageName());
            inputStream = context.getResources().openRawResource(res);
            properties.load(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface FilterResultListener {
        void onFilterPassed(Integer roomSource, Integer streamType);
    }

    /**
     * 配置文件中开关打开且符合过滤条件时，回调 filterResultListener
     */
    public RoomFilterConfig applyFilter(Long currentUserId, int videoType,
                                        FilterResultListener filterResultListener) {
        // The match flags are reset on every call so an earlier result cannot carry over;
        // roomSource, streamType and andOrMode keep their old values until the open check passes.
        this.open = false;
        this.roomIdMatch = false;
        this.streamTypeMatch = false;

        readProperty("open", (value) -> {
            if ("true".equals(value)) {
                open = true;
            }
        });
        if (!open) {
            return this;
        }

        readProperty("andOror", (value) -> {
            // Any value other than "and", including an empty one, selects OR mode.
            andOrMode = "and".equals(value);
        });

        readProperty("roomIdFilter", (value) -> {
            // An empty filter counts as a match in AND mode and as no match in OR mode, so it
            // defers to the other filter; with both filters empty, AND mode passes. A non-empty
            // value is either * or a comma list of ids, e.g. 101,202 matches currentUserId 202. A
            // non-numeric entry throws NumberFormatException out of applyFilter.
            if (TextUtils.isEmpty(value)) {
                roomIdMatch = andOrMode;
            } else if ("*".equals(value)) {
                roomIdMatch = true;
            } else {
                roomIds = value.split(",");
                for (int i = 0; i < roomIds.length; i++) {
                    if (Long.parseLong(roomIds[i]) == currentUserId) {
                        roomIdMatch = true;
                    }
                }
            }
        });

        readProperty("streamTypeFilter", (value) -> {
            if (TextUtils.isEmpty(value)) {
                streamTypeMatch = andOrMode;
            } else {
                // Exact comparison against the configured number, e.g. streamTypeFilter 2 matches
                // only videoType 2.
                streamTypeMatch = videoType == Integer.parseInt(value);
            }
        });

        // An empty value stores null, and that null reaches the listener as it is.
        readProperty("roomSource",(value) -> {
            if (TextUtils.isEmpty(value)) {
                roomSource = null;
            } else {
                roomSource = Integer.parseInt(value);
            }
        });

        readProperty("streamType",(value) -> {
            if (TextUtils.isEmpty(value)) {
                streamType = null;
            } else {
                streamType = Integer.parseInt(value);
            }
        });

        // The listener is called at most once, and only when the combined result passes; this is
        // returned in every case so calls can be chained.
        if (andOrMode) {
            if (this.roomIdMatch && streamTypeMatch) {
                filterResultListener.onFilterPassed(roomSource, streamType);
            }
        } else if (roomIdMatch|| streamTypeMatch) {
            filterResultListener.onFilterPassed(roomSource, streamType);
        }

        return this;
    }

    /**
     * Reads one key, with an empty string when it is absent, and hands it to the callback
     * synchronously, so the lambdas in applyFilter have set their fields before the next statement
     * runs. The callback is skipped when no properties are loaded.
     */
    public RoomFilterConfig readProperty(String propertyName,PropertyValueCallback callback) {
        if (properties != null) {
            String value = properties.getProperty(propertyName, "");
            // Properties.load(InputStream) decodes the file as ISO-8859-1, so turning the value
            // back into those bytes and decoding them as UTF-8 restores text that the file stores
            // in UTF-8.
            try {
                //解决乱码
                callback.onValue(new String(value.getBytes("ISO-8859-1"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    interface PropertyValueCallback {
        void onValue(String value);
    }
}
