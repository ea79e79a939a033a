package com.galmeto.meshow.main.home;

import com.galmeto.kkcommon.util.Logger;

/**
 * The home tabs' cache for the life of the app: made by {@link #init()} at start, gone after
 * {@link #release()}.
 */
public class HomeCacheManager {

    private static final String TAG = "HomeCacheManager";

    private static HomeCacheManager instance;

    public static synchronized void init() {
        if (instance == null) {
            instance = new HomeCacheManager();
        }
    }

    /** Null before {@link #init()} and after {@link #release()}. */
    public static synchronized HomeCacheManager getInstance() {
        return instance;
    }

    public void release() {
        Logger.logDebug(TAG, "release");
        synchronized (HomeCacheManager.class) {
            instance = null;
        }
    }
}
