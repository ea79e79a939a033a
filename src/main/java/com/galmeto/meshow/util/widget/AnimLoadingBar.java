package com.galmeto.meshow.util.widget;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinning loading mark laid over a video while it buffers. The style is the platform
 * progress-bar style it is drawn in; the spin runs between startAnim and stopAnim.
 */
public class AnimLoadingBar extends ProgressBar {
    public static final int STYLE_DEFAULT = android.R.attr.progressBarStyle;

    public AnimLoadingBar(Context context, int style) {
        super(context, null, style);
    }

    public void startAnim() {
        setIndeterminate(true);
    }

    public void stopAnim() {
        setIndeterminate(false);
    }
}
