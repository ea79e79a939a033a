package com.galmeto.kkcommon.pop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-width popup window over a content view, shown at the bottom of a parent view. Subclasses
 * inflate their view into the constructor and may change the animation through
 * {@link #getAnimationStyle()}. {@link #onShow(View)} is the show itself: subclasses extend it with
 * what they do on each show (after super.onShow), and their callers may call it to show the popup.
 */
public class BasePopup extends KKPopupWindow {

    public BasePopup(View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public BasePopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /** Shows the popup at the bottom of parent. */
    public void show(View parent) {
        if (parent == null || isShowing()) {
            return;
        }
        setAnimationStyle(getAnimationStyle());
        onShow(parent);
    }

    /** Shows the popup over the anchor's window, at its top end (the side panels' place). */
    public void showAtAnchor(View anchor) {
        if (anchor == null || isShowing()) {
            return;
        }
        showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, 0);
    }

    public void showPopup(View parent) {
        show(parent);
    }

    /** Shows the popup over the parent's window at its bottom, keeping the animation already set. */
    public void showAt(View parent) {
        if (parent == null || isShowing()) {
            return;
        }
        onShow(parent);
    }

    /** Shows the popup at the bottom of parent's window, keeping the animation already set. */
    public void onShow(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
