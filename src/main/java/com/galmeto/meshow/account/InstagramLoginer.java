package com.galmeto.meshow.account;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.meshow.account.openplatform.PlatformLoginer;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.struct.GiftTypeMessage50;

/**
 * The Instagram account of a sign-in (type 50), as InstagramLoginManager fills it: it logs in with it and,
 * when the server does not know it, registers it (OpenPlatformRegister).
 */
public class InstagramLoginer implements PlatformLoginer {
    private static final long serialVersionUID = 1L;

    public GiftTypeMessage50 loginInfo = new GiftTypeMessage50();

    /** The account came with the sign-in: reports 2112 with 0 when it holds an id, -1 otherwise. */
    @Override
    public void fetchUserInfo(Context context) {
        long rc = loginInfo != null && !TextUtils.isEmpty(loginInfo.uid) ? 0 : -1;
        EventManager.getInstance().dispatch(new AppMessage(2112, rc, 0, null, null, null));
    }

    @Override
    public void register(Context context) {
        HttpManager.getInstance().register(loginInfo);
    }

    @Override
    public int getRegisterType() {
        return 50;
    }

    public GiftTypeMessage50 getLoginInfo() {
        return loginInfo;
    }

    public void requestLogin() {
        HttpManager.getInstance().loginWithTypeAndKey(50, loginInfo.uid, loginInfo.token);
    }

    @Override
    public void destroy() {
        loginInfo = null;
    }
}
