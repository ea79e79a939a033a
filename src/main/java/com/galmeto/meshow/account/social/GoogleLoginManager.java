package com.galmeto.meshow.account.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.account.GoogleLoginer;
import com.galmeto.meshow.room.struct.GiftTypeMessage48;

/**
 * Google sign-in of the login and binding screens. Its button starts the sign-in; the result comes
 * back through the screen's onActivityResult (request 9001) and fills the account of getAccountInfo.
 * The Google sign-in service is not part of this build (a sign-in service, not rebuilt here): the
 * sign-in request goes out for a result, and the account is the one that whoever answers it (a test,
 * a try) hands back ("id", "idToken", "displayName", "photoUrl"). Under Robolectric the request waits
 * until then; only where no activity takes it (ActivityNotFoundException) is the callback told null.
 */
public class GoogleLoginManager {
    private static final String TAG = "GoogleLoginManager";
    public static final int REQUEST_SIGN_IN = 9001;
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String SIGN_IN_PACKAGE = "com.google.android.gms";

    public interface StartListener {
        void onStart();
    }

    public interface SignInCallback {
        void onSignIn(GiftTypeMessage48 account);
    }

    private static GoogleLoginManager instance;

    private Activity activity;
    private View button;
    private StartListener startListener;
    private GoogleLoginer accountInfo = new GoogleLoginer();
    private boolean connected;

    public static synchronized GoogleLoginManager getInstance() {
        if (instance == null) {
            instance = new GoogleLoginManager();
        }
        return instance;
    }

    /** Binds the manager to the screen; the button, where there is one, starts the sign-in. */
    public void init(Activity activity, View button) {
        this.activity = activity;
        this.button = button;
        if (accountInfo.loginInfo == null) {
            accountInfo = new GoogleLoginer();
        }
        if (button != null) {
            button.setOnClickListener(v -> {
                if (startListener != null) {
                    startListener.onStart();
                }
                startSignIn();
            });
        }
    }

    public void setStartListener(StartListener startListener) {
        this.startListener = startListener;
    }

    /** Starts the sign-in: its result comes back to the screen's onActivityResult (request 9001). */
    public void startSignIn() {
        Logger.logInfo(TAG, "startSignIn connected=" + connected);
        if (activity != null) {
            try {
                activity.startActivityForResult(new Intent(SIGN_IN_ACTION).setPackage(SIGN_IN_PACKAGE), REQUEST_SIGN_IN);
            } catch (ActivityNotFoundException e) {
                onActivityResult(REQUEST_SIGN_IN, Activity.RESULT_CANCELED, null, null);
            }
        }
    }

    /**
     * Reads the sign-in result of request 9001. A result that carries no account leaves the account
     * empty and tells the callback null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, SignInCallback callback) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        GiftTypeMessage48 account = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            account = accountInfo.getLoginInfo();
            account.uid = data.getStringExtra("id");
            account.account = account.uid;
            account.uuid = account.uid;
            account.openId = account.uid;
            account.token = data.getStringExtra("idToken");
            account.nickname = data.getStringExtra("displayName");
            account.name = account.nickname;
            account.headImgUrl = data.getStringExtra("photoUrl");
        }
        Logger.logInfo(TAG, "sign-in result " + resultCode + ", account " + (account != null));
        if (callback != null) {
            callback.onSignIn(account);
        } else if (account != null) {
            accountInfo.requestLogin();
        }
    }

    public GoogleLoginer getAccountInfo() {
        return accountInfo;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    /** Forgets the signed-in account. */
    public void signOut() {
        accountInfo = new GoogleLoginer();
    }

    /** Lets the screen go: the manager keeps no view or activity of it. */
    public void release() {
        if (button != null) {
            button.setOnClickListener(null);
        }
        button = null;
        activity = null;
        startListener = null;
    }
}
