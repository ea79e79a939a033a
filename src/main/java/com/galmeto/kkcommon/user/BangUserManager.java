package com.galmeto.kkcommon.user;

import android.content.Context;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.Logger;

/**
 * Holds the signed-in user as the chat side knows it: loaded from the saved settings at start,
 * dropped when the app exits.
 */
public class BangUserManager {

    private static final String TAG = "BangUserManager";

    private static BangUserManager instance;

    private Context context;
    private long userId;
    private String nickName;
    private boolean visitor = true;

    public static synchronized BangUserManager getInstance() {
        if (instance == null) {
            instance = new BangUserManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Reads the signed-in user from the saved settings. */
    public void load() {
        CommonSetting setting = CommonSetting.getInstance();
        userId = setting.getUserId();
        nickName = setting.getNickName();
        visitor = setting.isVisitor();
        Logger.logDebug(TAG, "load user " + userId + " visitor=" + visitor);
    }

    public void release() {
        userId = 0;
        nickName = null;
        visitor = true;
        context = null;
    }
}
