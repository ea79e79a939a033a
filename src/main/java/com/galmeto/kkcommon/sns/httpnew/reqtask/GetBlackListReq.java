/*
 * Requests one page of blocked users. getUrl passes the user, page index and page size to
 * buildPlatformPagedUrl, and a RoomPageParser reads the rows.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;

/**
 * Asks for a page of the users that userId has blocked.
 */
public class GetBlackListReq extends HttpTask<RoomPageParser> {

    private long userId;
    private int pageIndex;
    private int countPerPage;

    public GetBlackListReq(Context context, Callback2<RoomPageParser> callback, long userId, int pageIndex, int countPerPage) {
        super(context, callback);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.countPerPage = countPerPage;
    }

    @Override
    public String getUrl() {
        // Argument order is userId, pageIndex, countPerPage, all three fixed at construction.
        return ApiUrlBuilder.buildPlatformPagedUrl(userId, pageIndex, countPerPage);
    }

    @Override
    public int getRequestId() {
        return 10003011;
    }

    @Override
    public RoomPageParser createResult() {
        // The same parser type that FollowListReq uses, so both lists come back as room pages.
        return new RoomPageParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
