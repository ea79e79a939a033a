package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.LiveRoomInfo;

/**
 * The message a RequestTask hands to the registered callbacks, told apart by its type. It carries
 * one object (the room info, actor, record or redirect it announces), a status, a call state, a
 * room mode, a flag, a live time and named extras; each receiver reads what its type's sender set.
 */
public class CallMessage extends ResponseParser {

    private Object payload;
    private int status;
    private int callState;
    private int roomMode;
    private boolean flag;
    private long liveTime;
    private long endTime;
    private String jsonText;

    /**
     * Keeps the text as is; getJson returns it.
     */
    @Override
    public long parse(String jsonStr) {
        jsonText = jsonStr;
        return 0;
    }

    public String getJson() {
        return jsonText;
    }

    public Object getPayload() {
        return payload;
    }

    public Object getData() {
        return payload;
    }

    public void setRoomInfo(LiveRoomInfo roomInfo) {
        payload = roomInfo;
    }

    public LiveRoomInfo getRoomInfo() {
        return (LiveRoomInfo) payload;
    }

    public void setActorInfo(Object actorInfo) {
        payload = actorInfo;
    }

    public void setRecord(Object record) {
        payload = record;
    }

    public void setRedirectInfo(Object redirectParser) {
        payload = redirectParser;
    }

    public Object getParser() {
        return payload;
    }

    /**
     * Named extras, read back with get, getPayload(key) or getExtra.
     */
    public void put(String key, Object value) {
        putExtra(key, value);
    }

    public void putInt(String key, int value) {
        putExtra(key, value);
    }

    public Object get(String key) {
        return extras == null ? null : extras.get(key);
    }

    public Object getPayload(String key) {
        return get(key);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAction(int action) {
        this.status = action;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The phone's call state, one of TelephonyManager's CALL_STATE values.
     */
    public void setState(int state) {
        this.callState = state;
    }

    public int getCallState() {
        return callState;
    }

    public void setMode(int mode) {
        this.roomMode = mode;
    }

    public int getRoomMode() {
        return roomMode;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setRequest(boolean request) {
        this.flag = request;
    }

    public boolean isBoolResult() {
        return flag;
    }

    public boolean isRedirect() {
        return flag;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public long getStartTime() {
        return liveTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The task a payment message reports; its receivers read it as the message's code.
     */
    public void setTaskId(int taskId) {
        setCode(taskId);
    }
}
