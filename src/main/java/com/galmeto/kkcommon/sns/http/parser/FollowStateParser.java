package com.galmeto.kkcommon.sns.http.parser;

/**
 * The answer to a follow, read by callers that want the followed user as getUserId.
 */
public class FollowStateParser extends FollowParser {

    public FollowStateParser(long followedUserId) {
        super(followedUserId);
    }

    public long getUserId() {
        return getFollowedUserId();
    }
}
