/*
 * Builds the room address with ApiUrlBuilder.buildRoomUrl, tags the request with
 * ReturnCodes.roomEntryTag, and parses into the same RoomSocketParser type as GetRoomSocketReq,
 * which differs only in its URL builder and tag.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;

/**
 * Asks for a room's socket address.
 */
public class RoomInfoRequest extends HttpTask<RoomSocketParser> {

    /**
     * The only input; each getUrl call rebuilds the address from it.
     */
    private long roomId;

    public RoomInfoRequest(long roomId, Callback2<RoomSocketParser> callback) {
        super(callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildRoomUrl(roomId);
    }

    @Override
    public int getRequestId() {
        return ReturnCodes.roomEntryTag;
    }

    @Override
    public RoomSocketParser createResult() {
        return new RoomSocketParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
