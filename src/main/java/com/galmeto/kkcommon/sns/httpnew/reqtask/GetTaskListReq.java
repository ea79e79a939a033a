/*
 * Takes no parameters of its own: the URL is ApiUrlBuilder.buildPayHistoryUrl() with no arguments,
 * the request id is the fixed 51010301, and the reply is read into a new TaskCheckInBaseParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.TaskCheckInBaseParser;

/**
 * Asks for the user's task list and check-in state.
 */
public class GetTaskListReq extends HttpTask<TaskCheckInBaseParser> {

    /**
     * Only the context and the callback reach the superclass; nothing else is kept, so every
     * instance builds the same URL.
     */
    public GetTaskListReq(Context context, Callback2<TaskCheckInBaseParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildPayHistoryUrl();
    }

    @Override
    public int getRequestId() {
        return 51010301;
    }

    @Override
    public TaskCheckInBaseParser createResult() {
        return new TaskCheckInBaseParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
