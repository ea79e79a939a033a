/*
 * Loads one slice of a news item's comments. The constructor stores the news id and the slice
 * bounds. getUrl sends them with getRequestId's value through ApiUrlBuilder, and createResult
 * returns a new CommentListParser each time.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.CommentListParser;

/**
 * A page of a news item's comments, count of them from start (CommentListParser: comments).
 */
public class CommentListRequest extends HttpTask<CommentListParser> {

    private long newsId;
    /**
     * Offset of the first comment wanted. The next slice starts at start + count: for example, 0
     * and then 20 when count is 20.
     */
    private int start;
    private int count;

    public CommentListRequest(Context context, long newsId, int start, int count, Callback2<CommentListParser> callback) {
        super(context, callback);
        this.newsId = newsId;
        this.start = start;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId, "start", start, "count", count);
    }

    @Override
    public int getRequestId() {
        return 20006007;
    }

    @Override
    public CommentListParser createResult() {
        return new CommentListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
