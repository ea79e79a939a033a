package com.galmeto.meshow.account.session;

import com.facebook.login.LoginManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.account.social.GoogleLoginManager;
import com.galmeto.meshow.account.social.InstagramLoginManager;

/**
 * The open-platform side of the signed-in account: the Facebook token and profile and the Google and
 * Instagram accounts that their managers keep. MainActivity clears it with the local user data when
 * the account is dropped, so a later login starts from no third-party account.
 */
public class AccountSession {
    private static final String TAG = "AccountSession";
    private static AccountSession instance;

    public static synchronized AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    private AccountSession() {
    }

    public void clear() {
        Logger.logDebug(TAG, "clear open platform session");
        LoginManager.getInstance().logOut();
        GoogleLoginManager.getInstance().signOut();
        InstagramLoginManager.getInstance().signOut();
    }
}
