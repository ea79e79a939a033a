package com.galmeto.meshow.account;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.galmeto.kkcommon.util.Logger;

/**
 * Sets up the sign-in SDKs that the login screen uses before its buttons are bound.
 */
public class LoginInitializer {
    private static final String TAG = "LoginInitializer";

    private LoginInitializer() {
    }

    public static void init(Context context) {
        Logger.logDebug(TAG, "init login sdks");
        FacebookSdk.sdkInitialize(context);
    }
}
