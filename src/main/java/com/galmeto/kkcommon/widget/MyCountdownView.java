package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.iwgang.countdownview.CountdownView;

/**
 * The app's countdown view: the served CountdownView (which stops its timer when it leaves the
 * window), under the name that the treasure rows use.
 */
public class MyCountdownView extends CountdownView {

    public MyCountdownView(Context context) {
        super(context);
    }

    public MyCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
