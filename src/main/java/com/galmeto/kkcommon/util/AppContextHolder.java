package com.galmeto.kkcommon.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application for code that has no context at hand.
 */
public class AppContextHolder {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context get() {
        return application;
    }
}
