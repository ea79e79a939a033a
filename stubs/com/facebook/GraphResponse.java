package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a Graph API answer. */
public class GraphResponse {
    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
