/*
 * Asks by room: the final room id from the constructor is sent as roomId with this class's request
 * id, and createResult returns a new RoomActListParser for the reply.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.RoomActListParser;

/**
 * Asks for the activities of a room, with the server's time (RoomActListParser).
 */
public class RoomActListRequest extends HttpTask<RoomActListParser> {

    private final long roomId;

    public RoomActListRequest(Context context, long roomId, Callback2<RoomActListParser> callback) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        // Same roomId parameter as GuardInfoRequest; only the request id and the parser differ.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId);
    }

    @Override
    public int getRequestId() {
        return 10003033;
    }

    @Override
    public RoomActListParser createResult() {
        return new RoomActListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
