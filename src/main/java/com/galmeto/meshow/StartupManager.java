package com.galmeto.meshow;

import com.galmeto.kkcommon.util.Logger;

/**
 * Lives while the start screen shows; the start screen lets it go when it closes.
 */
public class StartupManager {

    private static final String TAG = "StartupManager";

    private static StartupManager instance;

    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    public void release() {
        Logger.logDebug(TAG, "release");
        synchronized (StartupManager.class) {
            instance = null;
        }
    }
}
