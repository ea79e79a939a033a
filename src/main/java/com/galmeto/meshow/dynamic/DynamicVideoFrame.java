/*
 * FrameLayout subclass whose size, player and release methods all have empty bodies, so calling
 * them leaves the view unchanged.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.widget.FrameLayout;

public class DynamicVideoFrame extends FrameLayout {
    public DynamicVideoFrame(Context context) {
        super(context);
    }

    // do nothing
    public void setVideoSize(int w, int h) {

    }

    // do nothing
    public void setDynamicVideoPlayer(VideoPlayer player) {

    }

    public void release() {

    }
}
