package com.galmeto.kkcommon.sns.http.parser;

import com.galmeto.kkcommon.sns.parser.ApiResult;

/**
 * The answer to a follow: its TagCode, and the user that the request followed.
 */
public class FollowParser extends ApiResult {

    private final long followedUserId;

    public FollowParser(long followedUserId) {
        this.followedUserId = followedUserId;
    }

    public long getFollowedUserId() {
        return followedUserId;
    }
}
