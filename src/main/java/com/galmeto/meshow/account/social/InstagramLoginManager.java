package com.galmeto.meshow.account.social;

import android.app.Activity;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.account.InstagramLoginer;
import com.galmeto.meshow.room.struct.GiftTypeMessage50;

/**
 * Instagram sign-in of the login and binding screens. Its button starts the login, whose account
 * fills getAccountInfo and is handed to the login listener. The Instagram sign-in service is not
 * part of this build (a sign-in service, not rebuilt here): the signed-in account is the one that a
 * test or a try put in getAccountInfo; without one the listener is told null.
 */
public class InstagramLoginManager {
    private static final String TAG = "InstagramLoginManager";

    public interface ClickListener {
        void onClick();
    }

    public interface LoginSuccessListener {
        void onLoginSuccess(GiftTypeMessage50 account);
    }

    private static InstagramLoginManager instance;

    private Activity activity;
    private View button;
    private ClickListener clickListener;
    private LoginSuccessListener loginListener;
    private InstagramLoginer accountInfo = new InstagramLoginer();

    public static synchronized InstagramLoginManager getInstance() {
        if (instance == null) {
            instance = new InstagramLoginManager();
        }
        return instance;
    }

    public void init(Activity activity, View button) {
        this.activity = activity;
        this.button = button;
        if (accountInfo.loginInfo == null) {
            accountInfo = new InstagramLoginer();
        }
        if (button != null) {
            button.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick();
                }
                startLogin();
            });
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLoginListener(LoginSuccessListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Starts the login; with no Instagram sign-in service here it ends at once, with the account
     * that getAccountInfo holds.
     */
    public void startLogin() {
        Logger.logInfo(TAG, "startLogin");
        if (activity == null) {
            return;
        }
        GiftTypeMessage50 account = accountInfo.getLoginInfo();
        boolean signedIn = account != null && account.uid != null;
        if (signedIn) {
            // the platform account that a registration sends (OpenPlatformRegister) is its id
            account.account = account.uid;
        }
        if (loginListener != null) {
            loginListener.onLoginSuccess(signedIn ? account : null);
        } else if (signedIn) {
            accountInfo.requestLogin();
        }
    }

    public InstagramLoginer getAccountInfo() {
        return accountInfo;
    }

    /** Forgets the signed-in account. */
    public void signOut() {
        accountInfo = new InstagramLoginer();
    }

    public void release() {
        if (button != null) {
            button.setOnClickListener(null);
        }
        button = null;
        activity = null;
        clickListener = null;
        loginListener = null;
    }
}
