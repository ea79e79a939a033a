/*
 * Sets up an activity window's status bar as a solid colour, as a transparent bar with content
 * laid out beneath it, or with the translucent flag; setup, applyStatusBar and setStatusBar all
 * use the transparent mode.
 */
package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and translucency of an activity's window.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and system-bar background drawing enabled, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Back to the theme's status bar. */
    public static void resetStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears the layout flags set by
        // setTransparentStatusBar, and content goes back below the bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** Content drawn under a transparent status bar. */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setup(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void applyStatusBar(Activity activity) {
        setTransparentStatusBar(activity);
    }

    /** A transparent bar over the given view, or over the whole window when it is null. */
    public static void setStatusBar(Activity activity, View topView) {
        setTransparentStatusBar(activity);
        if (topView != null) {
            // Only the top padding changes, set to the status bar height, so the view's content
            // starts below the bar it now sits under.
            topView.setPadding(topView.getPaddingLeft(), AppUtil.getStatusBarHeightSafe(activity),
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }
}
