package com.galmeto.meshow.room.http.intercept;

/**
 * Gives HttpManager the interceptors it asks after each login reply, once the new session is
 * stored, and after a logout, once the local state is cleared. An interceptor that takes the reply
 * (returns true) stops HttpManager from reporting it. Nothing in the app takes a reply, so both
 * interceptors let every reply through.
 */
public class LoginInterceptManager {

    /** Decides whether a login or logout reply is taken here instead of being reported. */
    public interface LoginInterceptor {
        boolean intercept(boolean success);
    }

    /** Takes nothing: every reply is reported as usual. */
    private static final LoginInterceptor PASS = success -> false;

    private static final LoginInterceptManager instance = new LoginInterceptManager();

    private LoginInterceptManager() {
    }

    public static LoginInterceptManager getInstance() {
        return instance;
    }

    public LoginInterceptor getLoginInterceptor() {
        return PASS;
    }

    public LoginInterceptor getLogoutInterceptor() {
        return PASS;
    }
}
