package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RecordListParser;

/**
 * A page of a user's live records between two times (RecordListParser: each live's start, end and
 * duration, and the number of pages). Not the socket messages' user parser of the same name.
 */
public class UserInfoParser extends HttpTask<RecordListParser> {
    private long userId;
    private long startTime;
    private long endTime;
    private int page;

    public UserInfoParser(Context context, Callback2<RecordListParser> callback, long userId, long startTime, long endTime,
                          int page) {
        super(context, callback);
        this.userId = userId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.page = page;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildTimeRangeListUrl(userId, startTime, endTime, page);
    }

    @Override
    public int getRequestId() {
        return 51010210;
    }

    @Override
    public RecordListParser createResult() {
        return new RecordListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
