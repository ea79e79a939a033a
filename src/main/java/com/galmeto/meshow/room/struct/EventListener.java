package com.galmeto.meshow.room.struct;

/**
 * Every setter discards its argument, so instances hold no state.
 */
public class EventListener {
    public void setCode(int retCode) {

    }

    public void setMessage(String msg) {

    }

    public void setLevel(int iValue) {

    }

    public void setTimestamp(long timestamp) {

    }
}
