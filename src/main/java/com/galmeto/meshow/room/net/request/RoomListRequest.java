package com.galmeto.meshow.room.net.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RecommendRoomParser;

/**
 * Asks for the rooms of the talents the user follows who are live now, count of them from offset
 * (RecommendRoomParser: the rooms, and the rooms recommended besides).
 */
public class RoomListRequest extends HttpTask<RecommendRoomParser> {

    private final int offset;
    private final int count;

    public RoomListRequest(Context context, Callback2<RecommendRoomParser> callback, int offset, int count) {
        super(context, callback);
        this.offset = offset;
        this.count = count;
    }

    public RoomListRequest(Callback2<RecommendRoomParser> callback, int offset, int count) {
        super(callback);
        this.offset = offset;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "start", offset, "count", count);
    }

    @Override
    public int getRequestId() {
        return 10008009;
    }

    @Override
    public RecommendRoomParser createResult() {
        return new RecommendRoomParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
