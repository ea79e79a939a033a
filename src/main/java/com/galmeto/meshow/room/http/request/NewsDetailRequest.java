/*
 * Fetches one news item: the news id is sent as newsId, and the reply is read by kkcommon's
 * NewsDetailParser, not the room package's NewsDetailParser2 that NewsListRequest uses.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.NewsDetailParser;

/**
 * One news item's detail (NewsDetailParser: detail).
 */
public class NewsDetailRequest extends HttpTask<NewsDetailParser> {

    private long newsId;

    public NewsDetailRequest(Context context, long newsId, Callback2<NewsDetailParser> callback) {
        super(context, callback);
        this.newsId = newsId;
    }

    @Override
    public String getUrl() {
        // The only parameter is newsId; paging does not apply to a single item.
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsId", newsId);
    }

    @Override
    public int getRequestId() {
        return 10006012;
    }

    @Override
    public NewsDetailParser createResult() {
        return new NewsDetailParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
