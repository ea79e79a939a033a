/*
 * Builds the fetch that opens a room: the URL comes from ApiUrlBuilder.buildRoomOpenUrl with the
 * room id, the request is tagged with ReturnCodes.roomOpenTag, and the reply is read into a new
 * RoomSocketParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;

/**
 * Opens a room for pushing and asks for its socket address.
 */
public class GetRoomSocketReq extends HttpTask<RoomSocketParser> {

    /**
     * Set only by the constructor and read on each getUrl call, so every call builds the same
     * address.
     */
    private long roomId;

    public GetRoomSocketReq(long roomId, Callback2<RoomSocketParser> callback) {
        super(callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildRoomOpenUrl(roomId);
    }

    @Override
    public int getRequestId() {
        return ReturnCodes.roomOpenTag;
    }

    @Override
    public RoomSocketParser createResult() {
        // A new parser on each call, so no parsed state carries over from one reply to the next.
        return new RoomSocketParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
