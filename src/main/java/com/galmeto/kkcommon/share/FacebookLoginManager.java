/*
 * Keeps a Context and a Facebook CallbackManager set by init, and uses them to start a
 * read-permission login for the public profile and email. init must run before login, because
 * login casts the stored context to Activity and registers its result callback against the stored
 * callback manager. A successful result is passed on as LoginCallback.onSuccess, and a cancel or
 * an error as onFailure. logout only drops the two stored references.
 */
package com.galmeto.kkcommon.share;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmeto.kkcommon.util.Logger;

import java.util.Arrays;

/**
 * Desc: facebook登录
 */
public class FacebookLoginManager {
    public static final String TAG = "f";

    /**
     * volatile with the double-checked lock in getInstance ensures other threads see a fully
     * constructed instance.
     */
    private volatile static FacebookLoginManager instance;
    private Context context;
    private CallbackManager callbackManager;

    private FacebookLoginManager() {

    }

    public static FacebookLoginManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (FacebookLoginManager.class) {
                if (instance == null) {
                    instance = new FacebookLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * facebook 退出登录
     */
    public void logout() {
        // Only the stored references are cleared, so init must run again before the next login.
        context = null;
        callbackManager = null;
    }

    /**
     * facebook的登录
     */
    public void login(final LoginCallback callback) {
        // Results reach this callback only through callbackManager as passed to init.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.logVerbose(TAG, "facebook Login success");
                Logger.logVerbose(TAG, "token userId = " + loginResult.getAccessToken().getUserId());

                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                Logger.logVerbose(TAG,  "Login cancel");

                callback.onFailure();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logVerbose(TAG,  "Login error e = " + error.toString());

                callback.onFailure();

            }
        });

        // context must be the Activity given to init, or the cast throws ClassCastException.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList(
                "public_profile", "email"));
    }

    public void init(@NonNull Context context, @NonNull CallbackManager callbackManager) {
        this.context = context;
        this.callbackManager = callbackManager;
    }
}
