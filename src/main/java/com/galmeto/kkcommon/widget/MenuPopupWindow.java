package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The bottom menu of {@link BottomMenuDialog} under the name that the photo viewer uses.
 */
public class MenuPopupWindow extends BottomMenuDialog {
    private int itemCount;

    public MenuPopupWindow(Context context) {
        super(context);
    }

    /** How many items the menu is to hold. */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
