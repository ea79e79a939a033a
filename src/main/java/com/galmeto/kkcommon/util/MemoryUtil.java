package com.galmeto.kkcommon.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory figures of the device, and a hint to free memory.
 */
public class MemoryUtil {

    /** Total device memory in MB, as text. */
    public static String getTotalMemory() {
        ActivityManager am = (ActivityManager) AppUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "0";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    /** Drops Glide's memory cache and asks for a garbage collection. */
    public static void release() {
        com.bumptech.glide.Glide.get(AppUtil.getAppContext()).clearMemory();
        System.gc();
    }
}
