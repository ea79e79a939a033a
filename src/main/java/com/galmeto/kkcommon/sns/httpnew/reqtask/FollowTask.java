package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.http.parser.FollowParser;

/**
 * Follows a user from a room; the answer names the followed user.
 */
public class FollowTask extends HttpTask<FollowParser> {

    private long followedId;
    private long roomId;

    public FollowTask(Context context, long userId, long roomId) {
        super(context);
        this.followedId = userId;
        this.roomId = roomId;
    }

    /** Follows userId from the room roomId (0 outside a room), telling the callback. */
    public FollowTask(Context context, long userId, long roomId, Callback2<FollowParser> callback) {
        super(context, callback);
        this.followedId = userId;
        this.roomId = roomId;
    }

    /**
     * The logged-in user follows the actor of the room roomIdText, whose user id is the room id.
     */
    public FollowTask(Context context, long userId, String roomIdText, Callback2<FollowParser> callback) {
        super(context, callback);
        this.roomId = Long.parseLong(roomIdText);
        this.followedId = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildFollowListUrl(followedId, roomId, String.valueOf(followedId));
    }

    @Override
    public int getRequestId() {
        return 10003001;
    }

    @Override
    public FollowParser createResult() {
        return new FollowParser(followedId);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
