/*
 * Builds its address from userId, roomId and userId again as a string through
 * ApiUrlBuilder.buildFollowListUrl, uses request id 10003001, and reads the reply with a
 * FollowParser given the same userId.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.http.parser.FollowParser;

/**
 * Follows a user from a room; the answer names the followed user.
 */
public class RoomRequest extends HttpTask<FollowParser> {

    private long userId;
    private long roomId;

    public RoomRequest(Context context, long userId, long roomId) {
        // Takes no callback, so the superclass is built from the context alone.
        super(context);
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        // String.valueOf gives the id's decimal text for the builder's third, string parameter:
        // for example 1234 becomes "1234".
        return ApiUrlBuilder.buildFollowListUrl(userId, roomId, String.valueOf(userId));
    }

    @Override
    public int getRequestId() {
        return 10003001;
    }

    @Override
    public FollowParser createResult() {
        return new FollowParser(userId);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
