package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.TaskCheckInBaseParser;

/**
 * The check-in state with the task list: GetTaskListReq under the name the room's menu gives it.
 */
public class CheckInTask extends GetTaskListReq {

    public CheckInTask(Context context, Callback2<TaskCheckInBaseParser> callback) {
        super(context, callback);
    }
}
