/*
 * Static px lookups of the status bar and navigation bar heights, both handed to AppUtil.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;

/**
 * Heights of the system bars in px.
 */
public class StatusBarUtil2 {

    public static int getStatusBarHeight(Context context) {
        return AppUtil.getStatusBarHeightSafe(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return AppUtil.getNavigationBarHeight(context);
    }
}
