package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;

/**
 * Searches users and rooms by a keyword (a name or an id), one page at a time: the page (from 1)
 * and how many a page holds (RoomPageParser: the rooms and the number of all matches).
 */
public class SearchInterestReq extends HttpTask<RoomPageParser> {

    private final String keyword;
    private final int pageIndex;
    private final int pageSize;

    public SearchInterestReq(Context context, Callback2<RoomPageParser> callback, String keyword, int pageIndex, int pageSize) {
        super(context, callback);
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "fuzzyString", keyword, "pageIndex", pageIndex,
                "countPerPage", pageSize);
    }

    @Override
    public int getRequestId() {
        return 10008007;
    }

    @Override
    public RoomPageParser createResult() {
        return new RoomPageParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
