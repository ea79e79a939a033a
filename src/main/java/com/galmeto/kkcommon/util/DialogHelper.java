package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmeto.kkcommon.KKCommonApplication;

/**
 * Clean-up after a dialog with text input closes: the soft keyboard it opened is hidden.
 */
public class DialogHelper {

    public static void release() {
        Activity top = KKCommonApplication.getInstance().getTopActivity();
        if (top == null) {
            return;
        }
        View focus = top.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) top.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
