/*
 * Requests one page of an official recommendation list and gives the callback a RoomListParser.
 * The four ints set at construction are sent in order as recommendTitleId, areaId, pageIndex and
 * count, with no range checks here.
 */
package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser;

/**
 * Asks for one page of the official recommendations: the list (recommendTitleId), the area (0
 * for all), the page and how many rooms a page holds (RoomListParser).
 */
public class OfficialRecRoomsReq extends HttpTask<RoomListParser> {

    private final int recommendTitleId;
    private final int areaId;
    private final int pageIndex;
    private final int count;

    /**
     * The callback comes second and the four ints come after it. Since all four are int, passing
     * them in the wrong order still compiles and sends the wrong values.
     */
    public OfficialRecRoomsReq(Context context, Callback2<RoomListParser> callback, int recommendTitleId, int areaId, int pageIndex, int count) {
        super(context, callback);
        this.recommendTitleId = recommendTitleId;
        this.areaId = areaId;
        this.pageIndex = pageIndex;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "recommendTitleId", recommendTitleId, "areaId", areaId,
                "pageIndex", pageIndex, "count", count);
    }

    @Override
    public int getRequestId() {
        return 10008003;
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
