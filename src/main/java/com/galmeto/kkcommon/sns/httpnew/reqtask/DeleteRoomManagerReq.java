/*
 * Removes a room manager. Both ids are fixed at construction, and getUrl sends them as named
 * parameters through buildUserFuncUrl. The answer is read as a plain ApiResult.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Takes managerId off the managers of the room roomId.
 */
public class DeleteRoomManagerReq extends HttpTask<ApiResult> {

    /**
     * Final: a request always names the same room and manager.
     */
    private final long roomId;
    private final long managerId;

    public DeleteRoomManagerReq(Context context, long roomId, long managerId, Callback2<ApiResult> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.managerId = managerId;
    }

    @Override
    public String getUrl() {
        // The request id is also the first argument, and the rest alternate name and value. For
        // room 7 and manager 9 that is ("roomId", 7), ("managerId", 9).
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId, "managerId", managerId);
    }

    @Override
    public int getRequestId() {
        return 51011006;
    }

    @Override
    public ApiResult createResult() {
        return new ApiResult();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
