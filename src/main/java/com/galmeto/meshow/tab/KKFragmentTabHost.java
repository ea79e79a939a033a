package com.galmeto.meshow.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

import com.galmeto.kkcommon.util.Logger;

/**
 * The main screen's tab host: each tab holds one fragment, swapped in when the tab is chosen.
 * While locked (from onSaveInstanceState until the screen is restored or resumed) a tab change
 * is ignored, because the fragment transaction it needs may not run then.
 */
public class KKFragmentTabHost extends FragmentTabHost {
    private static final String TAG = "KKFragmentTabHost";

    private boolean switchLocked;

    public KKFragmentTabHost(Context context) {
        super(context);
    }

    public KKFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchLocked(boolean locked) {
        switchLocked = locked;
    }

    @Override
    public void setCurrentTab(int index) {
        if (switchLocked) {
            Logger.logDebug(TAG, "tab switch locked, index " + index + " ignored");
            return;
        }
        super.setCurrentTab(index);
    }
}
