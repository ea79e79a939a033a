package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser;

/**
 * Asks for one page of the rooms of a city: the city, the page loaded before, the page wanted and
 * how many rooms a page holds (RoomListParser).
 */
public class CityRoomListRequest extends HttpTask<RoomListParser> {

    private final int cityId;
    private final int lastPageIndex;
    private final int pageIndex;
    private final int count;

    public CityRoomListRequest(Context context, Callback2<RoomListParser> callback, int cityId, int lastPageIndex, int pageIndex, int count) {
        super(context, callback);
        this.cityId = cityId;
        this.lastPageIndex = lastPageIndex;
        this.pageIndex = pageIndex;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "cityId", cityId, "lastPageIndex", lastPageIndex,
                "pageIndex", pageIndex, "count", count);
    }

    @Override
    public int getRequestId() {
        return 10008005;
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
