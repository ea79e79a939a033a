package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * A flipper that shows its views in turn, one each interval, once it has more than one.
 */
public class SwitchViewFlipper extends ViewFlipper {

    public SwitchViewFlipper(Context context) {
        super(context);
    }

    public SwitchViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The time each view shows, in milliseconds. */
    public void setInterval(int interval) {
        setFlipInterval(interval);
    }

    /** Shows these views in turn, in place of the ones it had. */
    public void setViews(List<View> views) {
        stopFlipping();
        removeAllViews();
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
        if (views.size() > 1) {
            startFlipping();
        }
    }
}
