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

    /** A login module whose popup is the room module's room popup (the app's login popup). */
    static LoginModule of(final RoomModule room) {
        return new LoginModule() {
            @Override
            public PopupView createLoginPopup(Context context) {
                return room.createRoomPopup(context);
            }

            @Override
            public void clear() {
            }
        };
    }
}
