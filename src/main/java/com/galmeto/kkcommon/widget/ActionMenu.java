package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The bottom menu of {@link BottomMenuDialog} under the name that its screen uses.
 */
public class ActionMenu extends BottomMenuDialog {
    public ActionMenu(Context context) {
        super(context);
    }
}
