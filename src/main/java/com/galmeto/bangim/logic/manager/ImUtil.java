package com.galmeto.bangim.logic.manager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galmeto.bangim.core.im.BadgeDrawables;

/**
 * Small helpers of the chat screens.
 */
public class ImUtil {

    /** The user id in an IM identifier; 0 when it holds none. */
    public static long parseUserId(String identifier) {
        return BadgeDrawables.parseUserId(identifier);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
