package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.view.View;

/**
 * The bottom menu of {@link BottomMenuDialog} under the name that the posters screen uses.
 */
public class ActionSheet extends BottomMenuDialog {
    public ActionSheet(Context context) {
        super(context);
    }

    /** An item in the colour of colorRes. */
    public ActionSheet addColoredItem(int textRes, int colorRes, View.OnClickListener listener) {
        addItem(textRes, colorRes, listener);
        return this;
    }
}
