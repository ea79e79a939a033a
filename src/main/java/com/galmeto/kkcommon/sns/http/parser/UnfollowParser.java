package com.galmeto.kkcommon.sns.http.parser;

import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * The answer to an unfollow: its TagCode, and the user that the request stopped following.
 */
public class UnfollowParser extends ApiResult {

    private final long userId;

    public UnfollowParser(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public long getUnfollowedUserId() {
        return userId;
    }

    public long getResult() {
        return userId;
    }

    public long getLastFollowId() {
        return userId;
    }
}
