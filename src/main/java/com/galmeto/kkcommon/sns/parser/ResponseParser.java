/*
 * Base for response parsers. It holds the result code and request type that HttpTask stamps onto
 * it, a JSONObject that subclasses fill in parse, and an optional extras map. The read helpers
 * wrap opt lookups, so missing keys give 0, false or an empty string. The overloads that take a
 * JSONObject read from that object instead of the field.
 */
package com.galmeto.kkcommon.sns.parser;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ResponseParser {

    private long code;
    private int type;
    HashMap<String, Object> extras;

    /**
     * Starts as an empty object, so read calls made before parse return defaults instead of
     * failing.
     */
    protected JSONObject json = new JSONObject();

    protected ResponseParser() {
    }

    public Object getExtra(String key) {
        // Requires an earlier putExtra call, because extras is created only there.
        return extras.get(key);
    }

    protected boolean readBoolean(String key) {
        return json.optBoolean(key);
    }

    protected boolean readBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    protected int readInt(String key) {
        return json.optInt(key);
    }

    protected int readInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    protected long readLong(String key) {
        return json.optLong(key);
    }

    protected long readLong(JSONObject json, String key) {
        return json.optLong(key);
    }

    public abstract long parse(String jsonStr);

    public long getCode() {
        return code;
    }

    protected String readString(String key) {
        return json.optString(key);
    }

    protected String readString(JSONObject json, String key) {
        return json.optString(key);
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the same type field as getType.
     */
    public int getMessageType() {
        return type;
    }

    /**
     * getCode, getErrorCode and getResultCode all return the same code field.
     */
    public long getErrorCode() {
        return code;
    }

    public long getResultCode() {
        return code;
    }

    public boolean isSuccess() {
        // Success means code 0, the same code HttpTask accepts by default.
        return getCode() == 0;
    }

    protected int readInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    protected long readLongWithDefault(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }

    public void setCode(long rc) {
        this.code = rc;
    }

    public void setType(int type) {
        this.type = type;
    }


}
