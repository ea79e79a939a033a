/*
 * Pages through one user's news items. The constructors store the user, the page, the page size
 * and, optionally, a news type. getUrl sends all four with getRequestId's value through
 * ApiUrlBuilder, and a new UserNewsListParser reads each answer.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.UserNewsListParser;

/**
 * A page of a user's news items (UserNewsListParser): count of them from page pageIndex, of the
 * given news type, or of every type when none is given.
 */
public class DynamicListRequest extends HttpTask<UserNewsListParser> {

    private long userId;
    private int pageIndex;
    private int count;
    /**
     * Boxed so that it can be absent. The constructor without newsType leaves it null, and the
     * other constructor boxes its int.
     */
    private Integer newsType;

    public DynamicListRequest(Context context, long userId, int pageIndex, int count, int newsType, Callback2<UserNewsListParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.count = count;
        this.newsType = newsType;
    }

    public DynamicListRequest(Context context, long userId, int pageIndex, int count, Callback2<UserNewsListParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // newsType is passed as it is, null included, so both constructors share one URL form.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "targetUserId", userId, "pageIndex", pageIndex, "count", count, "newsType", newsType);
    }

    @Override
    public int getRequestId() {
        return 20006011;
    }

    @Override
    public UserNewsListParser createResult() {
        return new UserNewsListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
