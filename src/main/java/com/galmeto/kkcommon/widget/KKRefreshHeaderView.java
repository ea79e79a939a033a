package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The header of a list while it refreshes: a spinner in the middle.
 */
public class KKRefreshHeaderView extends FrameLayout {

    public KKRefreshHeaderView(Context context) {
        this(context, null);
    }

    public KKRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }
}
