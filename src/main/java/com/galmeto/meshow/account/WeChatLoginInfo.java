package com.galmeto.meshow.account;

import android.content.Context;

import com.galmeto.meshow.account.openplatform.PlatformLoginer;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.struct.MessageWithText;

/**
 * The WeChat account of a sign-in (type 20): UserLogin fills it from the token answer (2108) and
 * logs in with it; OpenPlatformRegister asks for the user info (2109) and registers it.
 */
public class WeChatLoginInfo implements PlatformLoginer {
    private static final long serialVersionUID = 1L;

    public MessageWithText loginInfo = new MessageWithText();

    @Override
    public void fetchUserInfo(Context context) {
        HttpManager.getInstance().getWeChatUserInfo(loginInfo.token, loginInfo.uid);
    }

    @Override
    public void register(Context context) {
        HttpManager.getInstance().register(loginInfo);
    }

    @Override
    public int getRegisterType() {
        return 20;
    }

    public MessageWithText getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(MessageWithText loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void login() {
        HttpManager.getInstance().loginWithTypeAndKey(20, loginInfo.uid, loginInfo.token);
    }

    @Override
    public void destroy() {
        loginInfo = null;
    }
}
