/*
 * A BaseResponse subclass with a room's roomId, roomSource and streamType, a ws string, and an
 * isFromCache flag.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class RoomSocketRes extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public long roomId;
    public int roomSource;
    public int streamType;
    public String ws;
    public boolean isFromCache;
}
