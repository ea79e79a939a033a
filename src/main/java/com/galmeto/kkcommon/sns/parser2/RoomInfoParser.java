/*
 * Builds a LiveRoomInfo from the top-level fields of a socket message when parse runs; getRoomInfo
 * is null until then.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.struct.LiveRoomInfo;

import org.json.JSONObject;

/**
 * The room info of a socket message.
 */
public class RoomInfoParser extends BaseParser {

    private LiveRoomInfo roomInfo;

    public RoomInfoParser(JSONObject jo) {
        super(jo);
    }

    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * Reads from the message's top level, not a nested object, so a message without these keys
     * still yields an info with ids 0 and empty names; portrait becomes the avatar.
     */
    private LiveRoomInfo readRoomInfo() {
        LiveRoomInfo info = new LiveRoomInfo();
        info.setRoomId(readLong("roomId"));
        info.setUserId(readLong("userId"));
        info.setNickname(readString("nickname"));
        info.setAvatar(readString("portrait"));
        info.setPlayState(readInt("playState"));
        info.roomType = readInt("roomType");
        return info;
    }

    public void parse() {
        roomInfo = readRoomInfo();
    }
}
