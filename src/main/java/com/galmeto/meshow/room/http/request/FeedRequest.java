package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;

/**
 * A page of the video feed, count entries from offset (NewsListParser): the news items, and the
 * ads that the server puts beside them (itemList), which count toward the offset.
 */
public class FeedRequest extends HttpTask<NewsListParser> {

    private final int offset;
    private final int count;

    private FeedRequest(int offset, int count, Callback2<NewsListParser> callback) {
        super(callback);
        this.offset = offset;
        this.count = count;
    }

    public static FeedRequest create(int offset, int count, Callback2<NewsListParser> callback) {
        return new FeedRequest(offset, count, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "start", offset, "count", count);
    }

    @Override
    public int getRequestId() {
        return 20006012;
    }

    @Override
    public NewsListParser createResult() {
        return new NewsListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
