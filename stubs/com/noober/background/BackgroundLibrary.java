package com.noober.background;

import android.app.Activity;

/**
 * Stand-in for the BackgroundLibrary layout inflater hook (the real one reads bl_* attributes
 * from layouts). The app's layouts use no such attributes, so there is nothing to hook in.
 */
public class BackgroundLibrary {

    public static void inject(Activity activity) {
    }
}
