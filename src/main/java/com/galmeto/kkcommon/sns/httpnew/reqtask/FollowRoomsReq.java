/*
 * Follows several users in one request. The comma-separated ids go to buildFollowListUrl as the
 * text argument. It shares its request id with the single-user follow tasks.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * Follows every user of a comma-separated id list.
 */
public class FollowRoomsReq extends HttpTask<ApiResult> {

    private String followedIds;

    public FollowRoomsReq(Context context, Callback2<ApiResult> callback, String followedIds) {
        super(context, callback);
        this.followedIds = followedIds;
    }

    @Override
    public String getUrl() {
        // Both numeric arguments are 0, so only the text carries the users; for example (0, 0,
        // "12,34") follows users 12 and 34.
        return ApiUrlBuilder.buildFollowListUrl(0L, 0L, followedIds);
    }

    @Override
    public int getRequestId() {
        return 10003001;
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
