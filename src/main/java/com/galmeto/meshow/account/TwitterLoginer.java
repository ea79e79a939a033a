/*
 * Keeps one type-49 account in a public field that callers fill. fetchUserInfo makes no request:
 * it reports through event 2113 at once. register passes the account to HttpManager, and destroy
 * drops it.
 */
package com.galmeto.meshow.account;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.meshow.account.openplatform.PlatformLoginer;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.struct.GiftTypeMessage49;

/**
 * The Twitter account of a sign-in (type 49), registered through OpenPlatformRegister.
 */
public class TwitterLoginer implements PlatformLoginer {
    private static final long serialVersionUID = 1L;

    public GiftTypeMessage49 loginInfo = new GiftTypeMessage49();

    /** The account came with the sign-in: reports 2113 with 0 when it holds an id, -1 otherwise. */
    @Override
    public void fetchUserInfo(Context context) {
        // A null account (after destroy) and an empty uid both give -1; only an account with a uid
        // gives 0.
        long rc = loginInfo != null && !TextUtils.isEmpty(loginInfo.uid) ? 0 : -1;
        EventManager.getInstance().dispatch(new AppMessage(2113, rc, 0, null, null, null));
    }

    @Override
    public void register(Context context) {
        HttpManager.getInstance().register(loginInfo);
    }

    @Override
    public int getRegisterType() {
        return 49;
    }

    public GiftTypeMessage49 getLoginInfo() {
        return loginInfo;
    }

    @Override
    public void destroy() {
        // Later fetchUserInfo calls then report -1.
        loginInfo = null;
    }
}
