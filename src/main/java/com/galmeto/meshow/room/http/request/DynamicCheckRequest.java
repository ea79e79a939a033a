/*
 * Asks the server for the state of several news items at once. Either constructor stores the id
 * string, one with a Context and one without. getUrl sends the string unchanged as "newsIds" with
 * getRequestId's value, and each answer is read by a new NewsStateParser.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;

/**
 * The states of the news items whose ids are given, comma-separated (NewsStateParser).
 */
public class DynamicCheckRequest extends HttpTask<NewsStateParser> {

    /**
     * The caller joins the ids, for example "12,34". Nothing here checks the string's form or
     * whether it is empty.
     */
    private String newsIds;

    public DynamicCheckRequest(String newsIds, Callback2<NewsStateParser> callback) {
        super(callback);
        this.newsIds = newsIds;
    }

    public DynamicCheckRequest(Context context, String newsIds, Callback2<NewsStateParser> callback) {
        super(context, callback);
        this.newsIds = newsIds;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "newsIds", newsIds);
    }

    @Override
    public int getRequestId() {
        return 20006013;
    }

    @Override
    public NewsStateParser createResult() {
        return new NewsStateParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
