/*
 * Sends four ints, channel, area, page index and page size, with this class's request id, and
 * reads the reply into a new RoomListParser; all four are final, so a request always asks for the
 * same page.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser;

/**
 * Asks for one page of a home channel's rooms: the channel, the area (0 for all), the page and
 * how many rooms a page holds (RoomListParser).
 */
public class RoomListRequest extends HttpTask<RoomListParser> {

    private final int channelId;
    private final int areaId;
    private final int pageIndex;
    private final int count;

    /**
     * The four ints follow the callback in the order channelId, areaId, pageIndex, count; a
     * swapped pair still compiles.
     */
    public RoomListRequest(Context context, Callback2<RoomListParser> callback, int channelId, int areaId, int pageIndex, int count) {
        super(context, callback);
        this.channelId = channelId;
        this.areaId = areaId;
        this.pageIndex = pageIndex;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // count is the page size, sent as count; e.g. channel 3, area 0, page 1 and 20 rooms reach
        // the builder as channelId 3, areaId 0, pageIndex 1, count 20.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "channelId", channelId, "areaId", areaId,
                "pageIndex", pageIndex, "count", count);
    }

    @Override
    public int getRequestId() {
        return 10008002;
    }

    @Override
    public RoomListParser createResult() {
        return new RoomListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
