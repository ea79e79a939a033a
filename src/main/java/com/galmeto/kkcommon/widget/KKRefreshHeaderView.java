/*
 * A refresh header that holds one spinner of fixed size, centred in the layout.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The header of a list while it refreshes: a spinner in the middle.
 */
public class KKRefreshHeaderView extends RelativeLayout {

    public KKRefreshHeaderView(Context context) {
        this(context, null);
    }

    public KKRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        // 32 dp is converted to pixels with the display density, so at density 3 the spinner is 96
        // by 96 pixels.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
    }
}
