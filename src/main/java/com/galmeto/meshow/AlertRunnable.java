/*
 * Shows an alert requested by a page script, either as a toast or as a dialog whose buttons call
 * back into the page through ActionWebview.loadErrorJsUrl.
 */
package com.galmeto.meshow;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.DialogKit.DialogBuilder;
import com.galmeto.meshow.room.R;

class AlertRunnable implements Runnable {
    final ActionWebview activity;
    final String type;
    final String message;
    final int oneButton;
    final String cancelText;
    final String sureText;
    final String title;
    final String functionString;
    final String functionParam;
    final int enabled;

    AlertRunnable(ActionWebview activity, String type, String message, int oneButton, String cancelText, String sureText,
                  String title, String functionString, String functionParam, int enabled) {
        this.activity = activity;
        this.type = type;
        this.message = message;
        this.oneButton = oneButton;
        this.cancelText = cancelText;
        this.sureText = sureText;
        this.title = title;
        this.functionString = functionString;
        this.functionParam = functionParam;
        this.enabled = enabled;
    }

    public void run() {
        // A null webView means the activity has been destroyed since this was posted.
        if (null == activity.webView) {
            return;
        }
        // Only the type "toast" gives a toast; null or any other type builds a dialog.
        if (!TextUtils.isEmpty(type) && type.equals("toast")) {
            if (!TextUtils.isEmpty(message)) {
                AppUtil.showToastText(activity, message);
            }
        } else {
            DialogBuilder b = new DialogBuilder(activity);
            b.setCancelable(false);
            String cg = null;
            // When oneButton is 1, only the positive button is shown, and the cancel label is
            // unused.
            if (1 != oneButton) {
                cg = cancelText;
            }
            // Empty labels fall back to the kk_know and kk_Cancel_ strings.
            String sg = TextUtils.isEmpty(sureText) ? activity.getString(R.string.kk_know) : sureText;
            String cf = TextUtils.isEmpty(cg) ? activity.getString(R.string.kk_Cancel_) : cg;
            b.setTitle(title);
            b.setMessage(message);
            b.setPositiveButton(sg, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When functionParam is empty, the page function receives 1 from this button
                    // and 0 from the negative one.
                    activity.loadErrorJsUrl(functionString, functionParam, 1);
                }
            });
            if (1 != oneButton) {
                b.setNegativeButton(cf, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.loadErrorJsUrl(functionString, functionParam, 0);
                    }
                });
            }
            b.create();
            // An enabled value of 1 keeps the dialog modal. Otherwise it can be dismissed without
            // either button, and the page is then not called.
            if (1 == enabled) {
                b.setCancelable(false);
            } else {
                b.setCancelable(true);
            }
            b.show();
        }
    }
}
