package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The progress dialog of {@link LoadingDialog} under the name that the posters screen uses.
 */
public class KKProgressDialog extends LoadingDialog {
    public KKProgressDialog(Context context) {
        super(context);
    }
}
