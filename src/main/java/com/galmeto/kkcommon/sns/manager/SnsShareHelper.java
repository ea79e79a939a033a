package com.galmeto.kkcommon.sns.manager;

/**
 * The process-wide share helper. release drops it when the app releases its resources, so the
 * next getInstance starts a fresh one.
 */
public class SnsShareHelper {

    private static SnsShareHelper instance;

    private SnsShareHelper() {
    }

    public static synchronized SnsShareHelper getInstance() {
        if (instance == null) {
            instance = new SnsShareHelper();
        }
        return instance;
    }

    public void release() {
        synchronized (SnsShareHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
