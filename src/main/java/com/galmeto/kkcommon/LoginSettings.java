package com.galmeto.kkcommon;

/**
 * The signed-in user's id and session token, as CommonSetting keeps them.
 */
public class LoginSettings {
    private static final LoginSettings instance = new LoginSettings();

    public static LoginSettings getInstance() {
        return instance;
    }

    public long getUserId() {
        return CommonSetting.getInstance().getUserId();
    }

    public String getSessionToken() {
        return CommonSetting.getInstance().getToken();
    }
}
