/*
 * Reads the display's width and height into static fields once, on first use of the class, using
 * the system display when there is no application context; the bar heights then stay 0.
 * getRealScreenHeight asks the window manager for the full height, and hasNavBar compares it with
 * the stored height.
 */
package com.galmeto.kkcommon;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galmeto.kkcommon.util.AppUtil;

/**
 * The screen's size, status bar and navigation bar, read from the application's display.
 */
public class ScreenInfo {
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int navBarHeight;

    static {
        Context context = KKCommonApplication.getAppContext();
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics()
                : android.content.res.Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (context != null) {
            statusBarHeight = AppUtil.getStatusBarHeightSafe(context);
            navBarHeight = AppUtil.getNavigationBarHeight(context);
        }
    }

    /** The full height of the display, system bars included. */
    public static int getRealScreenHeight() {
        Context context = KKCommonApplication.getAppContext();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // With no window service to ask, this returns the height stored at class load, so
            // hasNavBar then returns false.
            return screenHeight;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static boolean hasNavBar() {
        // For example, a real height of 2340, a stored height of 2200 and a navBarHeight of 140
        // give true; equal heights or a navBarHeight of 0 give false.
        return getRealScreenHeight() > screenHeight && navBarHeight > 0;
    }
}
