package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the signed-in user's token.
 * Nobody signs in through the stand-in, so there is a current token only where one was set.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

}
