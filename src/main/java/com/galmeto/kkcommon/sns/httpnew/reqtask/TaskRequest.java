/*
 * Sends taskId through ApiUrlBuilder.buildTaskCompleteUrl with request id 51010302 and reads the
 * reply into a CheckInParser; TaskStatusReq and TaskStatusTask build the same address and id but
 * parse with TaskCheckInParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.CheckInParser;

/**
 * Marks a task done and asks for the task list after it.
 */
public class TaskRequest extends HttpTask<CheckInParser> {

    /**
     * Set only by the constructor and read on each getUrl call.
     */
    private long taskId;

    public TaskRequest(Context context, long taskId, Callback2<CheckInParser> callback) {
        super(context, callback);
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildTaskCompleteUrl(taskId);
    }

    @Override
    public int getRequestId() {
        return 51010302;
    }

    @Override
    public CheckInParser createResult() {
        return new CheckInParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
