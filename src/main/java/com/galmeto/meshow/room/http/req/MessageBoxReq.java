package com.galmeto.meshow.room.http.req;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.MessageBoxParser;

/**
 * A page of one message box (msgType: 3 comments, 9 likes, 6 notices, 10 system messages), the
 * same box request as HttpManager.getUserMessageBoxDetailed: pageSize messages of page pageNum,
 * anchored at startTime (0 for the newest), with the box's last-read time for the unread marks.
 */
public class MessageBoxReq extends HttpTask<MessageBoxParser> {
    private int pageSize;
    private int pageNum;
    private int msgType;
    private long startTime;
    private long lastReadTime;

    public MessageBoxReq(Context context, int pageSize, int pageNum, int msgType, long startTime, long lastReadTime,
                         Callback2<MessageBoxParser> callback) {
        super(context, callback);
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.msgType = msgType;
        this.startTime = startTime;
        this.lastReadTime = lastReadTime;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "pageSize", pageSize, "pageNum", pageNum, "msgType", msgType,
                "startTime", startTime, "lastReadTime", lastReadTime);
    }

    @Override
    public int getRequestId() {
        return 10006104;
    }

    @Override
    public MessageBoxParser createResult() {
        return new MessageBoxParser(msgType);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
