package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The message dialog builder of {@link DialogKit}, under the name that the payment and login
 * screens import.
 */
public class DialogBuilder extends DialogKit.DialogBuilder {
    public DialogBuilder(Context context) {
        super(context);
    }
}
