package com.galmeto.kkcommon.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.galmeto.kkcommon.util.Logger;

/**
 * The app's progress dialog: a spinner and an optional message, shown while a request runs. A show
 * or dismiss on a window that is already gone is logged instead of crashing.
 */
public class LoadingDialog extends ProgressDialog {
    private static final String TAG = "LoadingDialog";

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Logger.logException(TAG, "show", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.logException(TAG, "dismiss", e);
        }
    }
}
