/*
 * Two modes share one request id: the constructor chosen sets the final flag topic, and getUrl and
 * createResult both branch on it, so the URL parameters and the parser match. The topic
 * constructor takes a Context and a NewsDetailParser2 callback; the other takes neither a Context
 * nor topic fields, and a NewsListParser callback.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.sns.httpparser.NewsDetailParser2;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;

/**
 * A page of news items: of a topic (tab type, topicId), answered as the topic's page
 * (NewsDetailParser2), or of the video list (NewsListParser), pageSize of them from start.
 */
public class NewsListRequest extends HttpTask<ResponseParser> {

    /**
     * Final and set by each constructor, so a request cannot change mode after it is built.
     */
    private final boolean topic;
    /**
     * Stays 0 under the non-topic constructor, where getUrl does not send it.
     */
    private int type;
    private long topicId;
    private final int start;
    private final int pageSize;

    public NewsListRequest(Context context, int type, long topicId, int start, int pageSize,
                           Callback2<NewsDetailParser2> callback) {
        // The raw cast lets a NewsDetailParser2 callback stand in for HttpTask's ResponseParser
        // callback; it fits because createResult returns NewsDetailParser2 when topic is true.
        super(context, (Callback2) callback);
        this.topic = true;
        this.type = type;
        this.topicId = topicId;
        this.start = start;
        this.pageSize = pageSize;
    }

    public NewsListRequest(int start, int pageSize, Callback2<NewsListParser> callback) {
        // The raw cast fits because createResult returns NewsListParser when topic is false.
        super((Callback2) callback);
        this.topic = false;
        this.start = start;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        if (topic) {
            // In topic mode type 1, topicId 42, start 20 and pageSize 10 give the builder topicId
            // 42, type 1, start 20 and count 10.
            return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "topicId", topicId, "type", type,
                    "start", start, "count", pageSize);
        }
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "start", start, "count", pageSize);
    }

    @Override
    public int getRequestId() {
        return 20006010;
    }

    @Override
    public ResponseParser createResult() {
        // Must branch on the same flag as getUrl, or a reply would reach the parser of the other
        // mode.
        return topic ? new NewsDetailParser2() : new NewsListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
