/*
 * Pages by offset: start and count go to ApiUrlBuilder as given, and createResult returns a new
 * TopicListParser for each reply; no Context is taken.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.TopicListParser;

/**
 * A page of the hot topics (TopicListParser), count of them from start.
 */
public class HotTopicListRequest extends HttpTask<TopicListParser> {
    /**
     * An offset into the list, not a page number: the page after start 0 with count 20 begins at
     * start 20.
     */
    private int start;
    private int count;

    public HotTopicListRequest(Callback2<TopicListParser> callback, int start, int count) {
        super(callback);
        this.start = start;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "start", start, "count", count);
    }

    @Override
    public int getRequestId() {
        return 20006015;
    }

    @Override
    public TopicListParser createResult() {
        return new TopicListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
