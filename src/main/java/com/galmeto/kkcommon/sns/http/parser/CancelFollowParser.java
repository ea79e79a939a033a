package com.galmeto.kkcommon.sns.http.parser;

/**
 * The answer to an unfollow, as the callers that check for a cancel see it.
 */
public class CancelFollowParser extends UnfollowParser {

    public CancelFollowParser(long userId) {
        super(userId);
    }
}
