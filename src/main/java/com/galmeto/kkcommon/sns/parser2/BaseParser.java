package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the socket message parsers. Holds the message's JSON and reads its fields; a subclass
 * copies what it needs in its own parse method.
 */
public class BaseParser {

    /**
     * The message as received. Never null after construction: a null message becomes an empty
     * object, so the read helpers return defaults.
     */
    protected JSONObject json;

    public BaseParser(JSONObject jo) {
        json = jo == null ? new JSONObject() : jo;
    }

    /**
     * The tag that picks the handler of a socket message, 0 when the message or its tag is
     * missing.
     */
    public static int getMsgTag(JSONObject jo) {
        if (jo == null) {
            return 0;
        }
        return jo.optInt("MsgTag");
    }

    /**
     * A message without a tag can't be dispatched, so it is skipped.
     */
    public static boolean shouldSkip(JSONObject jo) {
        return jo == null || !jo.has("MsgTag");
    }

    public JSONObject getJson() {
        return json;
    }

    protected int readInt(String key) {
        return json.optInt(key);
    }

    protected int getInt(String key) {
        return json.optInt(key);
    }

    protected long getLong(String key) {
        return json.optLong(key);
    }

    protected String getString(String key) {
        return json.optString(key);
    }

    protected long readLong(String key) {
        return json.optLong(key);
    }

    protected String readString(String key) {
        return json.optString(key);
    }

    protected boolean readBoolean(String key) {
        return json.optBoolean(key);
    }

    /**
     * The object under key read into a T, field by field of the same names; null when the
     * message has no such object or it doesn't fit T.
     */
    protected <T> T readObject(String key, Class<T> type) {
        JSONObject jo = json.optJSONObject(key);
        if (jo == null) {
            return null;
        }
        try {
            return new Gson().fromJson(jo.toString(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The objects of the array under key, each read as readObject does; empty when the message
     * has no such array. Elements that don't fit T are left out.
     */
    protected <T> ArrayList<T> readList(String key, Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return list;
        }
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                list.add(gson.fromJson(item.toString(), type));
            } catch (Exception e) {
                // An element that does not fit T is left out.
            }
        }
        return list;
    }

    /**
     * The user described by the object under key; null when the message has no such object.
     */
    protected RoomMember readMember(String key) {
        return toMember(json.optJSONObject(key));
    }

    /**
     * A user from its object: userId, nickname, portrait, richLevel, gender and the medals worn
     * ("userMedal", as in the user's profile; none when left out).
     */
    protected static RoomMember toMember(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        RoomMember member = new RoomMember();
        member.setUserId(jo.optLong("userId"));
        member.setNickname(jo.optString("nickname"));
        member.setAvatar(jo.optString("portrait"));
        member.setRichLevel(jo.optInt("richLevel"));
        member.setGender(jo.optInt("gender"));
        member.setMedals(SnsJsonParser.parseUserMedals(jo.has("userMedal") ? jo.optString("userMedal") : null));
        return member;
    }

    /**
     * Drops the message once its fields have been read and handed on.
     */
    public void clear() {
        json = new JSONObject();
    }

    /**
     * Same as clear: drops the message once it has been handed on.
     */
    public void release() {
        clear();
    }
}
