package com.galmeto.meshow.room;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A confirm dialog's builder that keeps the dialog it made, so its caller can ask whether it still
 * shows and close it (the exit panel's follow dialog, the rooms' nickname invitation).
 */
public class ConfirmDialog extends AlertDialog.Builder {

    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
