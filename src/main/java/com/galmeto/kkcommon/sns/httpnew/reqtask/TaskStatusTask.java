/*
 * Has the same address, request id 51010302 and TaskCheckInParser result as TaskStatusReq, but is
 * built from a context and a task id alone.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.TaskCheckInParser;

/**
 * Marks a task done; the answer goes to every registered callback.
 */
public class TaskStatusTask extends HttpTask<TaskCheckInParser> {

    private long taskId;

    public TaskStatusTask(Context context, long taskId) {
        // No callback parameter: the superclass gets only the context.
        super(context);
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
    public TaskCheckInParser createResult() {
        // A fresh TaskCheckInParser on each call, so no parsed state from one reply carries into
        // the next.
        return new TaskCheckInParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
