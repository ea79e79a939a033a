package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomListParser;

/**
 * Asks for a rank list of rooms (the rank lists' request, 51051702): the kind of rank, its type
 * (the period) and how many rooms (RoomListParser).
 */
public class RoomListRequest2 extends HttpTask<RoomListParser> {

    private final int rankKind;
    private final int type;
    private final int count;

    public RoomListRequest2(Context context, Callback2<RoomListParser> callback, int rankKind, int type, int count) {
        super(context, callback);
        this.rankKind = rankKind;
        this.type = type;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "rankType", rankKind, "type", type, "count", count);
    }

    @Override
    public int getRequestId() {
        return 51051702;
    }

    @Override
    public RoomListParser createResult() {
        return new RoomListParser(count);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
