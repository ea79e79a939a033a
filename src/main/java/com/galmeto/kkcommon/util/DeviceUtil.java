package com.galmeto.kkcommon.util;

import android.content.Context;

/**
 * Screen size and status bar height of the device, in px.
 */
public class DeviceUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtil.getStatusBarHeightSafe(context);
    }
}
