/*
 * Builds a request from one task id: ApiUrlBuilder gives the address, the request id is fixed, and
 * createResult supplies a fresh TaskCheckInParser.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.TaskCheckInParser;

/**
 * Claims the reward of a finished task; the answer goes to every registered callback.
 */
public class ClaimTaskRewardReq extends HttpTask<TaskCheckInParser> {

    private long taskId;

    public ClaimTaskRewardReq(Context context, long taskId) {
        // Only a Context goes to the superclass; no callback is given to this request.
        super(context);
        this.taskId = taskId;
    }

    @Override
    public String getUrl() {
        // The address depends on taskId alone.
        return ApiUrlBuilder.buildTaskRewardUrl(taskId);
    }

    @Override
    public int getRequestId() {
        return 51010303;
    }

    @Override
    public TaskCheckInParser createResult() {
        return new TaskCheckInParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
