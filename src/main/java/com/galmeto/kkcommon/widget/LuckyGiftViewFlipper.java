package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

/**
 * The flipper of the lucky gift panel: it shows one view at a time, flipping to a new view or
 * putting it in place at once.
 */
public class LuckyGiftViewFlipper extends ViewFlipper {

    public LuckyGiftViewFlipper(Context context) {
        super(context);
    }

    public LuckyGiftViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows view: with needFlip it flips in after the current one, else it replaces them all. */
    public void showView(View view, boolean needFlip) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (!needFlip) {
            removeAllViews();
        }
        addView(view);
        setDisplayedChild(getChildCount() - 1);
        while (needFlip && getChildCount() > 2) {
            removeViewAt(0);
        }
    }
}
