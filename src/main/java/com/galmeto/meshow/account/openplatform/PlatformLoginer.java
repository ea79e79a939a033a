/*
 * Lets OpenPlatformRegister drive any login provider; it is Serializable so it can travel as an
 * intent extra.
 */
package com.galmeto.meshow.account.openplatform;

import android.content.Context;

import java.io.Serializable;

public interface PlatformLoginer extends Serializable {
    void fetchUserInfo(Context context);
    void register(Context context);
    int getRegisterType();
    void destroy();
}
