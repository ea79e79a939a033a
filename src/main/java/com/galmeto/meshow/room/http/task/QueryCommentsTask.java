package com.galmeto.meshow.room.http.task;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;

/**
 * The short comments (moments) posted under a topic, by its name (NewsListParser): sort 0 the
 * most liked first, 1 the newest first; perCount of them, older than lastTime when it is not 0.
 */
public class QueryCommentsTask extends HttpTask<NewsListParser> {
    private int sort;
    private String topic;
    private int lastTime;
    private int perCount;

    public QueryCommentsTask(Context context, int sort, String topic, int lastTime, int perCount,
                             Callback2<NewsListParser> callback) {
        super(context, callback);
        this.sort = sort;
        this.topic = topic;
        this.lastTime = lastTime;
        this.perCount = perCount;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "sort", sort, "topic", topic, "lastTime", lastTime,
                "count", perCount);
    }

    @Override
    public int getRequestId() {
        return 20006014;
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
