package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt here). It keeps the
 * callback of each callback manager; a sign-in attempt never signs in, and answers on the main
 * thread with an error.
 */
public class LoginManager {
    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public synchronized void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    /** Asks to sign in with these read permissions; the stand-in answers with an error. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult>[] targets;
        synchronized (this) {
            @SuppressWarnings("unchecked")
            FacebookCallback<LoginResult>[] all = callbacks.values().toArray(new FacebookCallback[0]);
            targets = all;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (FacebookCallback<LoginResult> callback : targets) {
                callback.onError(new FacebookException("Facebook sign-in is not available in this build"));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
