package com.galmeto.kkcommon.module;

import android.content.Context;

import com.galmeto.kkcommon.pop.PopupView;

/**
 * 登录模块: builds the login popup that a room shows to a visitor.
 */
public abstract class LoginModule extends BaseModule {
    @Override
    public int getKey() {
        return ModuleKey.LOGIN;
    }

    /** The login popup, built for the given room screen. */
    public abstract PopupView createLoginPopup(Context context);
}
