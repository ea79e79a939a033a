/*
 * Follows a user. The constructors keep the user and room, and getUrl passes them to
 * buildFollowListUrl. A FollowFansParser that knows the followed user's id reads the answer.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;

/**
 * Follows a user, from a room or not (roomId 0).
 */
public class FollowReq extends HttpTask<FollowFansParser> {

    private long userId;
    private long roomId;

    /**
     * No callback is given to HttpTask here, unlike the other constructor.
     */
    public FollowReq(Context context, long userId, long roomId) {
        super(context);
        this.userId = userId;
        this.roomId = roomId;
    }

    public FollowReq(Context context, long userId, long roomId, Callback2<FollowFansParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        // userId is passed twice: as the followed id and as its decimal text. For user 42 in room
        // 0 that is (42, 0, "42").
        return ApiUrlBuilder.buildFollowListUrl(userId, roomId, String.valueOf(userId));
    }

    @Override
    public int getRequestId() {
        return 10003001;
    }

    @Override
    public FollowFansParser createResult() {
        // The parser gets userId, so the answer is tied to the user who was followed.
        return new FollowFansParser(userId);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
