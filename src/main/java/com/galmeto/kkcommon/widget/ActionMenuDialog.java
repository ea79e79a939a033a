package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The bottom menu of {@link BottomMenuDialog} under the name that its screen uses.
 */
public class ActionMenuDialog extends BottomMenuDialog {
    public ActionMenuDialog(Context context) {
        super(context);
    }
}
