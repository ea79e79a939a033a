package com.galmeto.kkcommon;

import android.util.DisplayMetrics;

/**
 * Screen figures and the image cache folder, set from the application's display.
 */
public class Global {
    public static int screenWidth;
    public static float density;
    public static String imageCachePath;

    static {
        DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        density = dm.density;
        imageCachePath = AppEnvironment.pictureCacheDir;
    }
}
