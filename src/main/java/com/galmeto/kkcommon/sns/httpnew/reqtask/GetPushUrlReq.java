/*
 * Fetches a room's push address. The room, CDN type and type go to buildCdnUrl, and a
 * RoomPushUrlParser reads the answer. Only the callback reaches HttpTask.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomPushUrlParser;

/**
 * Asks for the push address of a room on a CDN.
 */
public class GetPushUrlReq extends HttpTask<RoomPushUrlParser> {

    private long roomId;
    private int cdnType;
    private int type;

    public GetPushUrlReq(long roomId, int cdnType, int type, Callback2<RoomPushUrlParser> callback) {
        super(callback);
        this.roomId = roomId;
        this.cdnType = cdnType;
        this.type = type;
    }

    @Override
    public String getUrl() {
        // Argument order is roomId, cdnType, type, all fixed at construction.
        return ApiUrlBuilder.buildCdnUrl(roomId, cdnType, type);
    }

    @Override
    public int getRequestId() {
        return 60001004;
    }

    @Override
    public RoomPushUrlParser createResult() {
        // A new parser on each call.
        return new RoomPushUrlParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
