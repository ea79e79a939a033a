/*
 * Popup that shows a KeyboardPopLayout at the bottom of a parent view and tells the layout about
 * its own lifecycle. It calls onShow before the window appears and onDismiss before the window
 * closes.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;

public class KeyboardPopupWindow extends KKPopupWindow {

    KeyboardPopLayout contentLayout;

    public KeyboardPopupWindow(Context context) {
        // Width 0, full parent height, not focusable.
        this(new KeyboardPopLayout(context), 0,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    @Override
    public KeyboardPopLayout getContentView() {
        return contentLayout;
    }

    @Override
    public void dismiss() {
        contentLayout.onDismiss();

        super.dismiss();
    }

    public void showAtBottom(View parent) {
        // A second call while showing does nothing, so onShow is not repeated.
        if (isShowing())
            return;

        contentLayout.onShow();

        // With Gravity.BOTTOM, the negative y offset moves the window up by the layout's current
        // height.
        super.showAtLocation(parent, Gravity.BOTTOM, 0, -contentLayout.getHeight());
    }

    public KeyboardPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // The content view must be a KeyboardPopLayout, or this cast throws ClassCastException.
        contentLayout = (KeyboardPopLayout) contentView;

        contentView.getLayoutParams();
        setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        // Asks the window to resize for the soft keyboard and to run with an input method.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setOutsideTouchable(false);
    }
}
